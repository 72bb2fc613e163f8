/*
 * Callback contract with one method for signalling that item data has changed.
 */
package com.tortenix.nurseryrhymes;

public interface EmsDataChangeNotifier
{
	void NotifyEmsDataChanged();
}
