/*
 * A plain SurfaceView that adds nothing of its own: its only member passes the context to the
 * platform constructor.
 */
package com.Obralix;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The engine's view for view id 0. TrueCorporationW.showView adds it under the controls, and the
 * engine reaches it through TrueCorporationW.worldLeader.
 */
public class WorldLeader extends SurfaceView {
	public WorldLeader(Context context) {
		super(context);
	}
}
