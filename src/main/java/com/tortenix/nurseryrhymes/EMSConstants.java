package com.tortenix.nurseryrhymes;

public class EMSConstants {

	// The system properties point the update at another server, such as a stand-in on this machine.
	static final String URL_Primary = System.getProperty("nurseryrhymes.url.primary", "http://www.primary-host.example/appdata/");
	static final String URL_Secondary = System.getProperty("nurseryrhymes.url.secondary", "http://www.secondary-host.example/appdata/");
	static final String XML_FileID = "nurseryrhymes";

	static final int thumbWidthTab = 240;
	static final int thumbHeightTab = 180;
	static final int thumbWidthMob = 80;
	static final int thumbHeightMob = 60;
	static final int listthumbcount = 200;
	static final boolean defaultlistactionisvideo = false;
	static final boolean showplayallbutton = true;
}
