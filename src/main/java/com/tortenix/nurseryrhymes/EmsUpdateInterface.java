/*
 * Callbacks EmsUpdator makes on its activity: one per stored item, then overall success.
 */
package com.tortenix.nurseryrhymes;

public interface EmsUpdateInterface 
{
	void UpdateCompleted(boolean success);
	void UpdateItemToList(ItemDetails Itm);
}
