/*
 * Holds one ChannelBridge, named "flutter/keyevent" when built from a d4.f_2 and "flutter/system"
 * when built from a u3.b_2.
 */
package app.flutter;

import app.runtime.ChannelBridge;

public final class ChannelHolder {
	
    public final ChannelBridge channel;

	public ChannelHolder(d4.f_2 codec) {
		this.channel = new ChannelBridge(codec, "flutter/keyevent", d4.i_2.a, null);
	}
	
	public ChannelHolder(u3.b_2 audioCapture) {
		this.channel = new ChannelBridge(audioCapture, "flutter/system", d4.i_2.a, null);
	}
	
}
