/*
 * Carries one touch sample to a Handler as a message. dispatch puts it at the front of the queue
 * as message 4 for kinds 0 and 2, or as message 2 for kind 1, and sends nothing for any other
 * kind. dispatchLater sends it as message 2 after 100 ms.
 */
package com.Obralix;

import android.os.Handler;

final class InputEvent {
	public int x, y, source, kind, phase;
	
	public InputEvent(int x, int y, int source, int kind, int phase) {
		this.x = x;
		this.y = y;
		this.source = source;
		this.kind = kind;
		this.phase = phase;		
	}
	
	public final void dispatch(Handler handler) {

			if (kind == 0) {
				handler.sendMessageAtFrontOfQueue(handler.obtainMessage(4,this));
			}else if(1 == kind){
				handler.sendMessageAtFrontOfQueue(handler.obtainMessage(2,this));
			}else if(2 == kind){
				handler.sendMessageAtFrontOfQueue(handler.obtainMessage(4,this));
			}
	
	
	}
	 
	public final void dispatchLater(Handler handler) {
		handler.sendMessageDelayed(handler.obtainMessage(2, this), 100);		
	}
}
