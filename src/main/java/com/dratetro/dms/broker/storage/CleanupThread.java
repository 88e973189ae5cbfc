/*
 * Background loop over a QueueInfo, one queue index per pass, wrapping to 0 when the index reaches
 * the queue count. When free heap is at or below half a megabyte, it calls ForceMemoryUnload on
 * each record of that queue. It then sleeps, requests a GC, sleeps, calls CleanFile for the index
 * and sleeps again, so each pass takes at least fifteen minutes. An interrupt during any sleep
 * ends the thread.
 */
package com.dratetro.dms.broker.storage;

import java.util.Vector;

class CleanupThread extends Thread
{	
	public static final long kCleanerRunInterval = 5 * 60 * 1000;	// 5 minutes in msecs;
	public static final long kHalfMeg = 512*1024;
	
	private QueueInfo _queues = null;
	private CleanupThread(){}
	
	public CleanupThread(QueueInfo qInfo)
	{
		_queues = qInfo;
	}
	
	public void run()
	{ 
		try
		{
			int index = 0;
			while(true)
			{
				int numQueues = _queues.GetNumQueues();
				if (numQueues != 0)
				{						
					if(index >= numQueues)
						index = 0;
					
					Vector recs = _queues.GetRecsVectorAt(index);	
					int numRecs = _queues.GetNumRecsAt(index);
					
					if((numRecs != 0) && (recs != null))
					{
						long freemem = Runtime.getRuntime().freeMemory();
						
						// only unload records when free memory is low
						if(kHalfMeg >= freemem)
						{
							for (int i = 0; i < numRecs; i++)
							{
								try
								{
									RecordIndex rec = (RecordIndex)recs.elementAt(i);
									rec.ForceMemoryUnload();
								}
								catch(ArrayIndexOutOfBoundsException e)
								{
									// The vector can shrink below numRecs, which was read earlier,
									// so an out-of-range index ends only this unload pass, not the
									// thread.
									break;
								}
								sleep(1);
							}
						}
					}
					sleep(kCleanerRunInterval);
					Runtime.getRuntime().gc();
					sleep(kCleanerRunInterval);
					_queues.CleanFile(index);
					sleep(kCleanerRunInterval);
					index++;		
				}
				else
				{
					sleep(kCleanerRunInterval);
				}
			}
		}
		catch (InterruptedException e)
		{
			return;
		}
	}
}
