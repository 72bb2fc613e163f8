/*
 * Downloads an XML item list on an AsyncTask and stores each item through an EmsXmlHandler into
 * MSDatabaseHelper, trying the primary URL first and the secondary only if that fails. A
 * foreground run (type 1) sends each stored item to the activity as it arrives and reports success
 * through UpdateCompleted; a background run (type 2) only records the time. The shared state is
 * the updated flag: doInBackground sets it and onPostExecute reads it. The LastUpdate preference
 * holds the time in milliseconds, and UpdateRequired reads it to decide whether five or more days
 * have passed.
 */
package com.tortenix.nurseryrhymes;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class EmsUpdator 
{

	/**
	 * For a foreground update the activity must implement EmsUpdateInterface, because
	 * onProgressUpdate casts it without catching a failure.
	 */
	public EmsUpdator(Activity act, MSDatabaseHelper mydh)
	{
		dh = mydh;
		parent = act;
	}

	private MSDatabaseHelper dh;
	private Activity parent;
	/**
	 * This flag belongs to the EmsUpdator rather than to the task, so every task started from this
	 * instance sees the same value.
	 */
	private boolean updated = false;
	
	/**
	 * Stores the current epoch milliseconds as text; because the T_PREFS column has INTEGER
	 * affinity, SQLite keeps it as a number that getPreference can read back.
	 */
	public void setUpdated()
	{
		Calendar today = Calendar.getInstance();
		dh.updatePreference("LastUpdate", "" + today.getTimeInMillis());
	}

	/**
	 * selectAllItemsCount returns 0 when its query fails, so a database error also reads as never
	 * updated.
	 */
	public boolean neverUpdated()
	{
		boolean retval = false;
		if(dh.selectAllItemsCount() > 0)
			retval = false;
		else
			retval = true;
		return retval;
	}
	
	/**
	 * LastUpdate starts at 0 from initialiseData, and getPreference returns 0 when it fails, so
	 * the first check sees a huge day count and returns true.
	 */
	public boolean UpdateRequired()
	{
		boolean retval = false;
		
		long lastLiveUpdate = dh.getPreference("LastUpdate");
		if(getDayDifference(lastLiveUpdate)>= 5)
			retval = true;
		
		return retval;
	}
	
	private long getDayDifference(long LastUpdateTime)
	{
	  long Diffint = GetCurrentMillis() - LastUpdateTime;
	  // Integer division by 86,400,000 truncates: 4 days 23 hours gives 4, so no update is due,
	  // while exactly 5 days gives 5, so one is.
	  long diffDays = Diffint/ (1000 * 24 * 60 * 60);
	  return diffDays;
	}
	
	private long GetCurrentMillis()
	{
		Calendar today = Calendar.getInstance();
		return today.getTimeInMillis();
	}
	
	private String GetUpdateURL()
	{
		return EMSConstants.URL_Primary + EMSConstants.XML_FileID + ".xml";
	}

	private String GetUpdateURLAlt()
	{
		return EMSConstants.URL_Secondary + EMSConstants.XML_FileID + ".xml";
	}
	
	/**
	 * Returns true at once whatever the outcome, because the download runs asynchronously; the
	 * result arrives through onPostExecute.
	 */
	public boolean StartUpdate(boolean IsBackground) 
	{
		if (!IsBackground){			
			new DownLoadDatabaseFromXml(parent, parent, 1).execute(parent);
		}
		else{			
			new DownLoadDatabaseFromXml(parent, parent, 2).execute(parent);
		}
			
	    return true;
	}

	
	/**
	 * The Context argument to execute is unused; progress values are the item IDs of rows just
	 * inserted.
	 */
	protected class DownLoadDatabaseFromXml extends AsyncTask<Context, String, Object> 
    {

		private Activity activity;
		private int UpdateType = 0;

		public DownLoadDatabaseFromXml(Activity activity, Context context, int UpdateType) {
			this.activity = activity;
			this.UpdateType = UpdateType;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on the UI thread after doInBackground. Any exception from the cast or the callback
		 * in type 1 is swallowed.
		 */
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			switch (UpdateType) 
			{
				case 1: //If update 
					if (updated)
						setUpdated();
					//Send response to source class/acitivity
					try 
					{
						((EmsUpdateInterface)activity).UpdateCompleted(updated);
					}
					catch(Exception ex){}
					break;
				case 2:
					if (updated)
						setUpdated();
					break;
			}
	
		}

		/**
		 * Reloads the row by ID, because the handler has already written it. An ID with no row
		 * yields an ItemDetails whose fields are all null.
		 */
		protected void onProgressUpdate(String... itemIDs) {
			((EmsUpdateInterface)activity).UpdateItemToList(dh.SelectItemByID(itemIDs[0]));
		}

		/**
		 * The secondary URL is tried only if the primary fails. Type 2 passes a null Source, so no
		 * progress is published.
		 */
		protected String doInBackground(Context... args) 
		{
			switch (UpdateType) 
			{
				case 1: //If update 
					if(extractDataFromXML(GetUpdateURL(), activity))
						updated = true;
					else 
					{
						if(extractDataFromXML(GetUpdateURLAlt(), activity))
							updated = true;
					}
					break;
				case 2:
					if(extractDataFromXML(GetUpdateURL(), null))
						updated = true;
					else 
					{
						if(extractDataFromXML(GetUpdateURLAlt(), null))
							updated = true;
					}
					break;
			}
			return null;
		}
		
		
		    /**
		     * Returns true only if the whole document parses without a configuration, SAX or IO
		     * error. Items inserted before a failure stay in the database, and the secondary
		     * attempt inserts them again.
		     */
		    protected boolean extractDataFromXML(String url,Activity Source) 
		    {
		    	boolean retValue = false;
		    	try 
		    	{
		    		//get our data
		    		
		    		URL dataURL = new URL(url);
		
		    		//handling XML
		    		SAXParserFactory spf = SAXParserFactory.newInstance();
		    		// Namespace awareness makes the parser fill localName, which EmsXmlHandler
		    		// compares against the tag names.
		    		spf.setNamespaceAware(true);
		    		SAXParser sp = spf.newSAXParser();
		    		XMLReader xr = sp.getXMLReader();

		    		//keep the downloaded document from pulling in external entities
		    		try
		    		{
		    			// If the reader doesn't support these features, the exception is ignored
		    			// and parsing goes ahead.
		    			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    		}
		    		catch (SAXException ex) {}
		
		    		//send the data to our custom XML handler
		    		//a foreground update reports each stored item to its Source
		    		EmsXmlHandler emsXmlHandler = new EmsXmlHandler(dh) {
		    			@Override
		    			protected void addData() {
		    				// The item must be captured before super.addData, because the base
		    				// method sets data to null after inserting it; if data is already
		    				// null, nothing is published.
		    				ParsedDataSet item = data;
		    				super.addData();
		    				if (Source != null && item != null)
		    					publishProgress(item.F1);
		    			}
		    		};
		    		xr.setContentHandler(emsXmlHandler);
		
		    		// The stream is closed in finally, so it is released even when parsing throws.
		    		InputStream inputStream = dataURL.openStream();
		    		InputSource inputSrc = new InputSource(inputStream);	
		    		try
		    		{
		    			xr.parse(inputSrc);
		    		}
		    		finally
		    		{
		    			inputStream.close();
		    		}
		    		
		    		retValue = true;
		    		
		    	} 
		    	catch (ParserConfigurationException ex) {}
		    	catch (SAXException ex) {}
		    	catch (IOException ex) {}
		    			
		    	return retValue;
		    }
		
    }	
}
