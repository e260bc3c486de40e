/*
 * An ImageActor that keeps links to up to four neighbouring tiles, set through the constructors or
 * the setters. The links are only stored; nothing in this class reads them. Setting one side does
 * not set the matching side on the neighbour. The image alignment is always centred. The default
 * scaling is none for the short forms and stretch for the form that takes neighbours but no
 * scaling.
 */
package gameengine.scenes.scenes2d.ui;

import gameengine.graphics.GmTextureRegion;
import gameengine.math.Rectangle;
import gameengine.scenes.scenes2d.ActorGroup;
import gameengine.utils.Scaling;

public class TileImageActor extends ImageActor {
	/**
	 * Each link may be null, meaning there is no neighbour on that side.
	 */
	private TileImageActor mLeftTile;
	private TileImageActor mRightTile;
	private TileImageActor mTopTile;
	private TileImageActor mBottomTile;
	
	public TileImageActor(ActorGroup parent, GmTextureRegion region, Rectangle rect) {
		this(parent, null, region, Scaling.none, rect);
	}
	
	public TileImageActor(ActorGroup parent, String name, GmTextureRegion region,Rectangle rect, 
			TileImageActor left, TileImageActor top, TileImageActor right, TileImageActor bottom) {
		this(parent, name, region, Scaling.stretch, rect, left, top, right, bottom);
	}
	
	
	public TileImageActor(GmTextureRegion region, Scaling scaling,  Rectangle rect) {
		this(null, null, region, scaling, rect);
	}
	
	public TileImageActor(ActorGroup parent, String name, GmTextureRegion region, Scaling scaling, Rectangle rect) {
		this(parent, name, region, scaling, rect, null, null, null, null);
	}
	
	public TileImageActor(ActorGroup parent, String name, GmTextureRegion region, 
			Scaling scaling,  Rectangle rect, TileImageActor left, TileImageActor top, 
			TileImageActor right, TileImageActor bottom) {
		// Passes Align.CENTER as the image alignment, so no constructor here takes an alignment.
		super(parent, region, scaling, Align.CENTER, name, rect);
		mLeftTile = left;
		mRightTile = right;
		mTopTile = top;
		mBottomTile = bottom;
	}
	
	public void setLeftTile(TileImageActor left) {
		mLeftTile = left;
	}
	
	public void setTopTile(TileImageActor top) {
		mTopTile = top;
	}
	
	public void setRightTile(TileImageActor right) {
		mRightTile = right;
	}
	
	public void setBottomTile(TileImageActor bottom) {
		mBottomTile = bottom;
	}
	
	public TileImageActor getLefTile() {
		return mLeftTile;
	}
	
	public TileImageActor getTopTile() {
		return mTopTile;
	}
	
	public TileImageActor getRightTile() {
		return mRightTile;
	}
	
	public TileImageActor getBottomTile() {
		return mBottomTile;
	}	
}
