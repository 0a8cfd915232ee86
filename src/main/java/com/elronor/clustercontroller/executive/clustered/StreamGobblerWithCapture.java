package com.elronor.clustercontroller.executive.clustered;

import com.elronor.util.VirtualData;
import com.elronor.util.VirtualDataOutputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Thread that streams off data from a input stream to a virtualdata
 * @see	RunProcess
 */
public class StreamGobblerWithCapture extends Thread {
	private InputStream source;
	private VirtualData target;

	public StreamGobblerWithCapture(VirtualData data, InputStream source) {
		this.source = source;
		this.target = data;
		// Reset the read pos
		data.setReadPosMarker(0L);
		start();
	}
	
	@Override
	public void run() {
		try {
			VirtualDataOutputStream out = new VirtualDataOutputStream(target);
			int i;
			while ((i = source.read()) != -1) {
				out.write(i);
			}
		} catch (IOException e) {
			// Okay, just stop
			
		}
	}
}
