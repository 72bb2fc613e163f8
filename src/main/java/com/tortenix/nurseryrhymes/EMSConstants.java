package com.tortenix.nurseryrhymes;

public class EMSConstants {

	static final String URL_Primary = "http://www.primary-host.example/appdata/";
	static final String URL_Secondary = "http://www.secondary-host.example/appdata/";
	static final String XML_FileID = "nurseryrhymes";

	static final int thumbWidthTab = 240;
	static final int thumbHeightTab = 180;
	static final int thumbWidthMob = 80;
	static final int thumbHeightMob = 60;
	static final int listthumbcount = 200;
	static final boolean defaultlistactionisvideo = false;
	static final boolean showplayallbutton = true;
}
