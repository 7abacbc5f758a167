/*
 * After an install result, redraws the expandable list on the UI thread and then notifies the push
 * queue's listeners.
 */
package cn.evledex.mmassistantphone.adapter;

class RefreshRunnable implements Runnable
{
	final InstallCallback2 parent;
	
	RefreshRunnable(InstallCallback2 parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void run()
	{
		parent.parent.adapter.notifyDataSetChanged();
		parent.parent.adapter.pushQueue.notifyListeners();
	}
}
