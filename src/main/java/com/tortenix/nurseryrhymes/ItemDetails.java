/*
 * Holds one T_ITEMS row as MSDatabaseHelper fills it, and builds thumbnail URLs at three sizes.
 * When IMGLNK is null or empty, each method uses the YouTube thumbnail path for VIDEOID (default,
 * mqdefault, hqdefault). Otherwise it uses the primary server's nurseryrhymes folder and puts
 * nothing, "mq" or "hq" before the link; for example, IMGLNK "a.jpg" gives
 * ".../nurseryrhymes/a.jpg" and ".../nurseryrhymes/mqa.jpg".
 */
package com.tortenix.nurseryrhymes;

public class ItemDetails 
{
	public String ItemTitle;
	public String ItemID;
	public String ItemDesc;
	public String VIDEOID;
	public String IMGLNK;
	
	public String imageURL()
	{
		String strURL;
		if(IMGLNK == null || IMGLNK.equalsIgnoreCase(""))
			strURL = "http://i.ytimg.com/vi/" + VIDEOID + "/default.jpg";
		else
			strURL = EMSConstants.URL_Primary + EMSConstants.XML_FileID + "/" + 
			IMGLNK; 
		
		return strURL;
	}	
	
	public String imageMediumURL()
	{
		String strURL;
		if(IMGLNK == null || IMGLNK.equalsIgnoreCase(""))
			strURL = "http://i.ytimg.com/vi/" + VIDEOID + "/mqdefault.jpg";
		else
			strURL = EMSConstants.URL_Primary + EMSConstants.XML_FileID + "/mq" + 
			IMGLNK; 
		
		return strURL;
	}		
	
	public String imageHighURL()
	{
		String strURL;
		if(IMGLNK == null || IMGLNK.equalsIgnoreCase(""))
			strURL = "http://i.ytimg.com/vi/" + VIDEOID + "/hqdefault.jpg";
		else
			strURL = EMSConstants.URL_Primary + EMSConstants.XML_FileID + "/hq" + 
			IMGLNK; 
		
		return strURL;
	}		
	
}
