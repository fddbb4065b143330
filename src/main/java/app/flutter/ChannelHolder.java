/*
 * Holds one method channel, named "flutter/keyevent" when built from a BinaryMessenger and
 * "flutter/system" when built from a DartExecutor.
 */
package app.flutter;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;

public final class ChannelHolder {
	
    public final MethodChannel channel;

	public ChannelHolder(BinaryMessenger messenger) {
		this.channel = new MethodChannel(messenger, "flutter/keyevent");
	}
	
	public ChannelHolder(DartExecutor dartExecutor) {
		this.channel = new MethodChannel(dartExecutor, "flutter/system");
	}
	
}
