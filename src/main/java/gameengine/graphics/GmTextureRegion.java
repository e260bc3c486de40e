package gameengine.graphics;

/**
 * A rectangle of a texture, in the texture's pixels: corner (x, y), width and height.
 */
public class GmTextureRegion
{
	protected GmTexture mTexture;
	protected int mRegionX;
	protected int mRegionY;
	protected int mRegionWidth;
	protected int mRegionHeight;

	public GmTextureRegion()
	{
	}

	/** The whole texture. */
	public GmTextureRegion(GmTexture texture)
	{
		this(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}

	/** The same rectangle of the same texture as region. */
	public GmTextureRegion(GmTextureRegion region)
	{
		this(region.mTexture, region.mRegionX, region.mRegionY, region.mRegionWidth, region.mRegionHeight);
	}

	public GmTextureRegion(GmTexture texture, int x, int y, int width, int height)
	{
		setRegion(texture, x, y, width, height);
	}

	public void setRegion(GmTexture texture, int x, int y, int width, int height)
	{
		mTexture = texture;
		mRegionX = x;
		mRegionY = y;
		mRegionWidth = width;
		mRegionHeight = height;
	}

	public GmTexture getGmTexture()
	{
		return mTexture;
	}

	public void setGmTexture(GmTexture texture)
	{
		mTexture = texture;
	}

	public int getRegionX()
	{
		return mRegionX;
	}

	public int getRegionY()
	{
		return mRegionY;
	}

	public int getRegionWidth()
	{
		return mRegionWidth;
	}

	public int getRegionHeight()
	{
		return mRegionHeight;
	}
}
