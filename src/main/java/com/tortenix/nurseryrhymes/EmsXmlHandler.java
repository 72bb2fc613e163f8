package com.tortenix.nurseryrhymes;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EmsXmlHandler extends DefaultHandler 
{
	//=========================================================== 
	// Parsing elements from the live xml
	//=========================================================== 
	protected ParsedDataSet data = new ParsedDataSet();
	private MSDatabaseHelper dh;
	private int currentColumn = 0;

	private static final String tag_col1 = "F1"; //ID
	private static final String tag_col2 = "F2"; //Title
	private static final String tag_col3 = "F3"; //Desc
	private static final String tag_col4 = "F4"; //VideoID
	private static final String tag_col5 = "F5"; //ImageLink

	//===========================================================
	// Constructor   
	//===========================================================
	public EmsXmlHandler(MSDatabaseHelper mdh)
	{
		dh = mdh;
	}

	//===========================================================
	// Methods  
	//===========================================================
	@Override
	public void startDocument() throws SAXException 
	{
		
	}
	
	@Override
	public void endDocument() throws SAXException {
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (localName.equals(tag_col1)) {
			//extract an ID
			data = new ParsedDataSet();
			currentColumn = 1;
		} else if (localName.equals(tag_col2)) {
			//extract a title 
			currentColumn = 2;
		} else if (localName.equals(tag_col3)) {
			//extract a Desc
			currentColumn = 3;
		} else if (localName.equals(tag_col4)) {
			//extract the video ID
			currentColumn = 4;
		} else if (localName.equals(tag_col5)) {
			//extract the image link
			currentColumn = 5;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		//text between elements belongs to no field
		currentColumn = 0;
		if (localName.equals(tag_col5)) {
			//the last field closes the item, so store it
			addData();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		try{
			switch(currentColumn){
			case 1: //ItemID
				data.F1 = data.F1 + new String(ch, start, length);
				break;
			case 2: //Title
				data.F2 = data.F2 + new String(ch, start, length);
				break;
			case 3: //Desc
				data.F3 = data.F3 + new String(ch, start, length);
				break;
			case 4: //Videoid
				data.F4 = data.F4 + new String(ch, start, length);
				break;
			case 5: //ImageLink
				data.F5 = data.F5 + new String(ch, start, length);
				break;
			}
		} catch (Exception e){}
	}
	
	protected void addData(){
		//write the parsed item to the database once
		if( data != null ){
			dh.insertItem( data.F1, data.F2, data.F3, data.F4, data.F5);
			data = null;
		}    
	}
	
	public class ParsedDataSet 
	{
		public String F1 = "";
		public String F2 = "";
		public String F3 = "";
		public String F4 = "";
		public String F5 = "";
	};

}
