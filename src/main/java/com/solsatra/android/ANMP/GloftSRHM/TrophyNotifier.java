/*
 * Records one trophy as earned in androidTrophy.dat under Game.getSDFolder(), which stores one
 * integer per line for each GLiveMain.trophies entry. It reads the stored values, sets the chosen
 * index to 1 and rewrites the whole file. Locking on Game.activityInstance keeps two notifiers
 * from interleaving that read and write. Any exception is logged and the run ends.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

final class TrophyNotifier implements Runnable
{
	private Game game;
    private int trophyIndex;
    
	public TrophyNotifier(Game game, final int trophyIndex) {
		this.game = game;
        this.trophyIndex = trophyIndex;
	}
	
	@Override
	public final void run()
	{
		synchronized (Game.activityInstance)
        {
			Log.i("DEVLOG", "LOG");
        	try
        	{
        		final int len = GLiveMain.trophies.length;
			    if(trophyIndex < 0 || trophyIndex > len )
			    {
			        return ;
			    }
			    
			    int[] trophyStates = new int[len];
			    for(int i = 0; i < trophyStates.length; i++ )
        		{
        			// Entries past the file's last line keep 127; with 5 trophies and 3 stored
        			// lines, indexes 3 and 4 stay 127.
        			trophyStates[i] = 0x7F;
        		}
        		
			    final String filePath = Game.getSDFolder() + "/androidTrophy.dat";

			    File f = new File(filePath);
			    if(f.exists())
			    {
			        BufferedReader br = new BufferedReader(new FileReader(filePath));
			        int index = 0;
			        try
			        {
			            // A line that is not an integer throws, and the file is then left
			            // unchanged.
			            while(br.ready() )
			            {
			                trophyStates[index++] = Integer.parseInt(br.readLine());
			            }
			        }
			        finally
			        {
			            br.close();
			        }
			    }
				else
				{
					f.createNewFile();
				}
			    trophyStates[trophyIndex] = 1;
			    
			    // false truncates the file, so all len entries are written fresh.
			    FileWriter fw = new FileWriter(f, false);
			    for(int i = 0; i < trophyStates.length; i++ )
			    {
			        fw.append(String.valueOf(trophyStates[i]));
			        fw.append('\n');
			    }
			    
			    fw.flush();
			    fw.close();
			}
        	catch (Exception e)
        	{
        		Log.e("GAME", "Notify Trophy Error ........................." + e.getMessage());
        	}
		}
	}
}
