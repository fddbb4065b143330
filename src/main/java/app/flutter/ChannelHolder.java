/*
 * Holds one ChannelBridge, named "flutter/keyevent" when built from a d4.f_2 and "flutter/system"
 * when built from a u3.b_2.
 */
package app.flutter;

import d4.o_2;

public final class ChannelHolder {
	
    public final o_2 channel;

	public ChannelHolder(d4.f_2 codec) {
		this.channel = new o_2(codec, "flutter/keyevent");
	}
	
	public ChannelHolder(u3.b_2 audioCapture) {
		this.channel = new o_2(audioCapture, "flutter/system");
	}
	
}
