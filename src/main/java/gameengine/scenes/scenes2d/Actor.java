/*
 * Actor is the abstract base for objects placed in an ActorGroup. It keeps a viewport (top-left in
 * the parent plus size) that is multiplied by viewportScaleX/Y whenever it is hit-tested or filled
 * with a background color, along with scroll, content size and scale, rotation and visibility
 * values that this class only stores. Each call to act advances the queued Actions and drops those
 * that report done. Touch input either goes to an input processor or drives mActorFlags, a
 * press/slop/drag state that touchUp consults before firing the ClickListener; remove and
 * toLocalCoordinates rely on the parent.
 */
package gameengine.scenes.scenes2d;

import gameengine.graphics.GmCanvas;
import gameengine.graphics.GmPaint;
import gameengine.graphics.GmTextureRegion;
import gameengine.input.InputProcessor;
import gameengine.math.Rectangle;
import gameengine.math.RectangleI;
import gameengine.math.Vector2;
import gameengine.scenes.scenes2d.ui.ClickListener;
import gameengine.utils.Disposable;
import gameengine.utils.PooledLinkedList;

/**
 * 场景牌动作，所有场景中牌必须继承自此动作
 *  
 *
 */
public abstract class Actor  implements InputProcessor,Disposable {
	/** 父容器 **/
	protected ActorGroup parent;
	/** 牌的名称 **/
	protected final String name;
	/** 是否可触碰 **/
	protected boolean touchable = true;
	/** viewport宽的原始大小 **/
	protected float viewportW = 0.0f;
	/** viewport高的原始大小 **/
	protected float viewportH = 0.0f;
	/** viewport左上点X坐标 **/
	protected float viewportX = 0.0f;
	/** viewport左上点Y坐标 **/
	protected float viewportY = 0.0f;
	/** viewport X坐标的缩放 **/
	protected float viewportScaleX = 1.0f;
	/** viewport Y坐标的缩放 **/
	protected float viewportScaleY = 1.0f;
	
	/** content宽的缩放比例**/
	protected float contentScaleX=1.0f;
	/** content高的缩放比例**/
	protected float contentScaleY=1.0f;
	/** 滚动X坐标的 **/
	protected float scrollX = 0.0f;
	/** 滚动Y坐标的 **/
	protected float scrollY = 0.0f;
	/** 内容宽 **/
	protected float contentW = 0.0f;
	/** 内容高 **/
	protected float contentH = 0.0f;
	/** 旋转角度 **/
	protected float rotation = 0.0f;
	/** 旋转中心点X坐标 **/
	protected float rotationX = 0.0f;
	/** 旋转中心点Y坐标 **/
	protected float rotationY = 0.0f;
	/** 是否可见 **/
	protected boolean visible = true;
	/** action list **/
	protected PooledLinkedList<Action> actions = new PooledLinkedList<Action>(10);
	/** 背景图片，主要用来显示不规则图形外框 **/
	protected GmTextureRegion bgTextureRegion = null;
	/** 背景颜色，默认为黑色 **/
	protected int backgroundColor = 0xff000000;
	/**是否显示背景颜色,默认是false**/
	protected boolean isShorBgColor=false;
	/** 是否放到最上层绘制，默认是false **/
	protected boolean isTopLayer = false;
	/** 输入处理 **/
	private InputProcessor mInputProcessor = null;
	/** 点击事件监听 **/
	private ClickListener mClickListener = null;
	/** 接下时的点 **/
	private Vector2 mPointDown = new Vector2();
	/** 滑动的趋势事件标志 **/
	protected int mActorFlags = ACTOR_NONE;
	/** 无事件 **/
	public static final int ACTOR_NONE = 0x00000000;
	/** 接下事件标志位 **/
	public static final int ACTOR_PRESSDOWN = 0x00000001;
	/** 弹起事件标志位 **/
	public static final int ACTOR_PRESSUP = 0x00000002;
	/** 偏移事件标志位 **/
	public static final int ACTOR_SLOP = 0x00000004;
	/** 拖动事件标志位 **/
	public static final int ACTOR_DRAG = 0x00000008;
	/** 拖动事件处罚最大阀值 **/
	public static final int ACTOR_DRAG_MAXDISTANCE = 10;
	/** 可触碰区域,是按照显示观察一点为参考点的坐标系 **/
	protected Rectangle mTouchRect = new Rectangle();
	/**
	 * Only set by markToRemove and read by isMarkedToRemove; setting it does not detach the actor
	 * from its parent.
	 */
	private boolean toRemove;
	/** 任何类型的对象 **/
	private Object mSpecialObj = null;
	/** id **/
	private int mId = 0;

	/** 透明度 **/
	protected int mAlpha = -1;

	/**
	 * Actor构造函数
	 * 
	 * @param name
	 *            名称
	 * @param viewport
	 *            可见区域
	 */
	public Actor(String name, Rectangle viewport) {
		// The four viewport values are copied rather than the Rectangle kept, so later changes to
		// that object don't move this actor; viewport must not be null. Scales start at 1, so
		// these values are also the drawn ones until viewportScaleto is called.
		this.name = name;
		this.viewportX = viewport.x;
		this.viewportY = viewport.y;
		this.viewportW = viewport.width;
		this.viewportH = viewport.height;
		this.scrollX = 0;
		this.scrollY = 0;
	}
	
	public Actor(Rectangle viewport) {
		// With no name, getName returns null and toString begins with "null: ".
		this.name = null;
		this.viewportX = viewport.x;
		this.viewportY = viewport.y;
		this.viewportW = viewport.width;
		this.viewportH = viewport.height;
		this.scrollX = 0;
		this.scrollY = 0;
	}

	public Actor(ActorGroup parent, String name, Rectangle viewport) {
		this.name = name;
		// Only this constructor sets parent; the others leave it null until setParent is called,
		// and remove needs it.
		this.parent = parent;
		this.viewportX = viewport.x;
		this.viewportY = viewport.y;
		this.viewportW = viewport.width;
		this.viewportH = viewport.height;
		this.scrollX = 0;
		this.scrollY = 0;

	}

	public void setParent(ActorGroup parent) {
		// Only records the link; it does not add this actor to the group's children.
		this.parent = parent;
	}

	public ActorGroup getParent() {
		return this.parent;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getId() {
		return this.mId;
	}

	public void setAlpha(int alpha) {
		this.mAlpha = alpha;
	}

	public int getAlpha() {
		return this.mAlpha;
	}

	/**
	 * 设置此actor是否可被触碰，触碰逻辑请好好处理
	 * 
	 * @param touchable
	 *            true为可触碰，false为不可触碰
	 */
	public void setTouchable(boolean touchable) {
		// Stored only; nothing in this class, including hit and the touch methods, reads it.
		this.touchable = touchable;
	}

	/**
	 * 获取此actor是否可被触碰
	 * 
	 * @return
	 */
	public boolean getTouchable() {
		return touchable;
	}

	/**
	 * 设置actor内容的宽度
	 * 
	 * @param contentWidth
	 *            内容宽度
	 */
	public void setContentWidth(float contentWidth) {
		this.contentW = contentWidth;
	}

	/**
	 * 设置actor内容的高度
	 * 
	 * @param contentHeight
	 *            内容高度
	 */
	public void setContentHeight(float contentHeight) {
		this.contentH = contentHeight;
	}
	/**
	 * 获取content的宽放比例
	 * @return
	 */
	public float getContentScaleX()
	{
		return this.contentScaleX;
	}
	/**
	 * 获取content缩放比例
	 * @return
	 */
	public float getContentScaleY()
	{
		return this.contentScaleY;
	}
	/**
	 * 获取viewport的缩放比例X
	 * @return
	 */
	public float getViewportScaleX()
	{
		return this.viewportScaleX;
	}
	/**
	 * 获取viewport的缩放比例Y
	 * @return
	 */
	public float getViewportScaleY()
	{
		return this.viewportScaleY;
	}
	

	/**
	 * 获取actor内容的宽度
	 * 
	 * @return
	 */
	public float getContentWidth() {
		return contentW;
	}

	/**
	 * 获取actor内容的高度
	 * 
	 * @return
	 */
	public float getContentHeight() {
		return contentH;
	}

	/**
	 * 设置旋转角度以及旋转中心点
	 * 
	 * @param rotate
	 *            旋转角度
	 * @param px
	 *            旋转中心X坐标
	 * @param py
	 *            旋转中心Y坐标
	 */
	public void setRotation(float rotate, float px, float py) {
		this.rotation = rotate;
		this.rotationX = px;
		this.rotationY = py;
	}

	/**
	 * 获取actor旋转的角度
	 * 
	 * @return
	 */
	public float getRotation() {
		return rotation;
	}

	/**
	 * 获取actor旋转的中心点X坐标
	 * 
	 * @return
	 */
	public float getRotationX() {
		return rotationX;
	}

	/**
	 * 获取actor旋转中心点Y坐标
	 * 
	 * @return
	 */
	public float getRotationY() {
		return rotationY;
	}

	/**
	 * 设置可触碰区域
	 * 
	 * @param rect
	 *            区域
	 */
	public void setTouchRect(Rectangle rect) {
		// The argument is passed to mTouchRect.set and not itself kept. Its x and y are offsets
		// from the viewport's top-left, and hit and touchDragged use it only when both width and
		// height are above zero, so a zero-size rect means the whole viewport is touchable.
		mTouchRect.set(rect);
	}

	/**
	 * 获取可触碰区域
	 * 
	 * @return
	 */
	public Rectangle getTouchRect() {
		// Returns the live instance, so changing it alters later hit tests directly.
		return mTouchRect;
	}

	/**
	 * 设置此actor是否可见
	 * 
	 * @param visible
	 *            true为可见，false为不可见
	 */
	public void setVisible(boolean visible) {
		// Stored only; draw in this class does not check it.
		this.visible = visible;
	}

	/**
	 * 获取此actor是否可见
	 * 
	 * @return
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * 获取actor名称
	 * 
	 * @return 名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置actor背景图像
	 * 
	 * @param txtReg
	 *            图像区域
	 */
	public void setBackgroundTextureRegion(GmTextureRegion txtReg) {
		bgTextureRegion = txtReg;
	}

	/**
	 * 设置actor背景颜色
	 * 
	 * @param color
	 *            背景颜色
	 * @param showColor
	 *            是否显示背景颜色
	 */
	public void setBackgroundColor(int color,boolean showColor) {
		backgroundColor = color;
		isShorBgColor=showColor;
	}

	/**
	 * 设置 actor 是否放到最上层绘制
	 * 
	 * @param topLayer
	 *            true放到最上层
	 */
	public void setActortoTopLayer(boolean topLayer) {
		isTopLayer = topLayer;
	}

	/**
	 * 设置actor可视区域的左上角X坐标(这个X坐标是按照父视图算出来的位置)
	 * 
	 * @param x
	 *            left左上角X的坐标
	 */
	public void setViewportX(float x) {
		this.viewportX = x;
	}

	/**
	 * 设置actor可视区域的左上角Y坐标(这个Y坐标是按照父视图算出来的位置)
	 * 
	 * @param y
	 *            top左上角Y的坐标
	 */
	public void setViewportY(float y) {
		this.viewportY = y;
	}

	/**
	 * 设置actor可视区域的宽度
	 * 
	 * @param viewportWidth
	 *            可视区域宽度
	 */
	public void setViewportWidth(float viewportWidth) {
		this.viewportW = viewportWidth;
	}

	/**
	 * 设置actor可视区域的高度
	 * 
	 * @param viewportHeight
	 *            可视区域高度
	 */
	public void setViewportHeight(float viewportHeight) {
		this.viewportH = viewportHeight;
	}

	/**
	 * 设置actor可视区域
	 * 
	 * @param viewportX
	 *            可视区域左上角X坐标
	 * @param viewportY
	 *            可视区域左上角y坐标
	 * @param viewportWidth
	 *            可视区域宽度
	 * @param viewportHeight
	 *            可视区域高度
	 */
	public void setViewport(float viewportX, float viewportY,
			float viewportWidth, float viewportHeight) {
		this.viewportX = viewportX;
		this.viewportY = viewportY;
		this.viewportW = viewportWidth;
		this.viewportH = viewportHeight;
	}

	/**
	 * 返回actor的viewport区域
	 * 
	 * @return Rectangle
	 */
	public Rectangle getViewport() {
		// A new Rectangle holding the unscaled values is built on each call; changing it doesn't
		// move the actor.
		Rectangle r = new Rectangle(viewportX, viewportY, viewportW, viewportH);
		return r;
	}

	/**
	 * 获取actor的可视区域左上角X坐标
	 * 
	 * @return 可视区域的x坐标
	 */
	public float getViewportX() {
		return viewportX;
	}

	/**
	 * 获取actor的可视区域左上角Y坐标
	 * 
	 * @return 可视区域的Y坐标
	 */
	public float getViewportY() {
		return viewportY;
	}

	/**
	 * 获取actor可视区域的宽度
	 * 
	 * @return 可视区域的宽度
	 */
	public float getViewportWidth() {
		return viewportW;
	}

	/**
	 * 获取actor可视区域的高度
	 * 
	 * @return 可视区域的高度
	 */
	public float getViewportHeight() {
		return viewportH;
	}

	/**
	 * 获取水平滚动距离
	 * 
	 * @return 水平滚动距离
	 */
	public float getScrollX() {
		return scrollX;
	}

	/**
	 * 获取竖直滚动距离
	 * 
	 * @return 竖直滚动距离
	 */
	public float getScrollY() {
		return scrollY;
	}

	/**
	 * 设置滚动距离
	 * 
	 * @param offsetX
	 * @param offsetY
	 */
	public void scrollTo(float offsetX, float offsetY) {
		// Scroll values are only stored; nothing in this class draws or hit-tests with them.
		this.scrollX = offsetX;
		this.scrollY = offsetY;
	}

	/**
	 * 按指定距离滚动内容(这个滚动距离是按照父视图算出来的)
	 * 
	 * @param offsetX
	 *            水平滚动距离
	 * @param offsetY
	 *            竖直滚动距离
	 */
	public void scrollBy(float offsetX, float offsetY) {
		// Accumulates: two scrollBy(5, 0) calls from 0 leave scrollX at 10.
		this.scrollX += offsetX;
		this.scrollY += offsetY;
	}

	/***
	 * 按照指定距离移动actor(这个移动的距离是按照父视图算出来的)
	 * 
	 * @param offsetX
	 *            移动后的偏移X坐标
	 * @param offsetY
	 *            移动后的偏移Y坐标
	 */
	public void moveViewportBy(float offsetX, float offsetY) {
		// Shifts the top-left only; since the touch rect is relative to the viewport, the touch
		// area moves with it.
		this.viewportX += offsetX;
		this.viewportY += offsetY;
	}

	/***
	 * 按照指定距离移动内容
	 * 
	 * @param offsetX
	 *            移动后的偏移X坐标
	 * @param offsetY
	 *            移动后的偏移Y坐标
	 */
	public void moveContentBy(float offsetX, float offsetY) {
	}

	/**
	 * 设置文本信息
	 * 
	 * @param text
	 */
	public void setText(String text) {

	}

	/**
	 * 设置任意类型的附加对象
	 * 
	 * @param obj
	 */
	public void setSpecialObj(Object obj) {
		mSpecialObj = obj;
	}

	public Object getSpecialObj() {
		return mSpecialObj;
	}

	/***
	 * 设置点击事件监听
	 * 
	 * @param clickListener
	 */
	public void setClickListener(ClickListener clickListener) {
		// Used only by touchUp, and only when no input processor is present.
		mClickListener = clickListener;
	}

	/**
	 * 获取点击监听事件
	 * 
	 * @return
	 */
	public ClickListener getClickListener() {
		return mClickListener;
	}

	/**
	 * 绘制Actor
	 * 
	 * @param canvas
	 *            绘图对象
	 * @param paint
	 *            画笔
	 */
	public void draw(GmCanvas canvas, GmPaint paint) {
		// A background texture takes priority over the color fill; with neither set, nothing is
		// drawn.
		if (bgTextureRegion != null) {
			// The whole texture region is the source and is stretched into the unscaled viewport,
			// unlike the color fill below, which applies viewportScaleX/Y.
			RectangleI srcR = new RectangleI(0, 0,
					bgTextureRegion.getRegionWidth(),
					bgTextureRegion.getRegionHeight());
			canvas.drawTexture(bgTextureRegion, srcR, getViewport(), paint);
		} else if (isShorBgColor) {
			
			// Example: viewportX 10, viewportW 50 and viewportScaleX 2 give a fill from x 20 to
			// 120.
			float curX = viewportX * viewportScaleX;
			float curY = viewportY * viewportScaleY;
			float curWidth = viewportW * viewportScaleX;
			float curHeight = viewportH * viewportScaleY;
			
			// Color, stroke width and style are set on the caller's paint and not restored here.
			paint.setColor(backgroundColor);
			paint.setStrokeWidth(0.0f);
			paint.setStyle(GmPaint.GmStyle.GMFILL);
			canvas.drawRect(curX, curY, curX + curWidth, curY + curHeight, paint);
		
		}
	}

	/**
	 * content缩放比例设置
	 * 
	 * @param scaleX
	 * @param scaleY
	 */
	public void contentScaleto(float scaleX, float scaleY) {
		// Fields are updated before the hook runs, so contentScaleChange can read either its
		// arguments or the fields.
		this.contentScaleX=scaleX;
		this.contentScaleY=scaleY;
		this.contentScaleChange(scaleX, scaleY);
	}
	/**
	 * viewport缩放的比例设置
	 * @param scaleX
	 * @param scaleY
	 */
	public void viewportScaleto(float scaleX, float scaleY){
		
		// Fields are set before the hook runs; the new scale then applies to the color fill, hit
		// and touchDragged.
		this.viewportScaleX=scaleX;
		this.viewportScaleY=scaleY;
		this.viewportScaleChange(scaleX, scaleY);
	}
	/**
	 * content缩放的子类的具体实现
	 * @param scaleX
	 * @param scaleY
	 */
	public abstract void contentScaleChange(float scaleX, float scaleY);
	/**
	 * viewport缩放 的具体实现
	 * @param scaleX
	 * @param scaleY
	 */
	public abstract void viewportScaleChange(float scaleX, float scaleY);

	/**
	 * 设置帧动画
	 * 
	 * @param texture
	 */
	public void setKeyFrame(GmTextureRegion texture) {

	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Plain assignment clears any slop or drag left from the previous gesture. The press point
		// is kept raw for the drag distance check, and true is returned whatever the processor
		// returns.
		mActorFlags = ACTOR_PRESSDOWN;
		mPointDown.set(x, y);
		if (mInputProcessor != null) {
			mInputProcessor.touchDown(x, y, pointer, button);
		}
		return true;
	}
	
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// A click fires only if the gesture stayed in PRESSDOWN; after slop or drag this still
		// returns true without notifying anyone. Otherwise the input processor takes precedence
		// over the click listener, and false is returned only when neither is set.
		boolean nRet = true;
		// 偏移或拖动后弹起不触发点击
		if (mActorFlags != ACTOR_SLOP && mActorFlags != ACTOR_DRAG) {
			if (mInputProcessor != null) {
				mInputProcessor.touchUp(x, y, pointer, button);
			} else if (mClickListener != null) {
				mClickListener.click(this);
			} else {
				nRet = false;
			}
		}
		return nRet;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		boolean nRet = true;
		// With a processor the drag is forwarded and reported as handled; otherwise the state
		// update below runs and false is returned.
		if (mInputProcessor != null) {
			mInputProcessor.touchDragged(x, y, pointer);
		} else {
			// Only a gesture still in PRESSDOWN is checked; once it becomes SLOP or DRAG, it stays
			// so until the next touchDown.
			if (mActorFlags == ACTOR_PRESSDOWN) {
				float curX = viewportX * viewportScaleX;
				float curY = viewportY * viewportScaleY;
				float curWidth = viewportW * viewportScaleX;
				float curHeight = viewportH * viewportScaleY;

				// Same touch area as in hit: the scaled viewport, or the touch rect offset from
				// the viewport when it has size.
				if (mTouchRect.getWidth() > 0 && mTouchRect.getHeight() > 0) {
					curX = (viewportX + mTouchRect.getX()) * viewportScaleX;
					curY = (viewportY + mTouchRect.getY()) * viewportScaleY;
					curWidth = mTouchRect.getWidth() * viewportScaleX;
					curHeight = mTouchRect.getHeight() * viewportScaleY;
				}
				// Leaving the touch area marks slop; points on the edges count as inside.
				if (curX > x || curX + curWidth < x || curY > y
						|| curY + curHeight < y) {
					mActorFlags = ACTOR_SLOP;
				}

				// Straight-line distance from the press point: a press at (0,0) dragged to (6,8)
				// gives exactly 10 and is not a drag, while (7,8) gives about 10.63 and is. This
				// runs after the area check, so DRAG overwrites SLOP when both happen in one call.
				float ofsetX = Math.abs(x - mPointDown.x);
				float ofsetY = Math.abs(y - mPointDown.y);
				if (((float) Math.sqrt(ofsetX * ofsetX + ofsetY * ofsetY)) > ACTOR_DRAG_MAXDISTANCE) {
					mActorFlags = ACTOR_DRAG;
				}

			}
			nRet = false;
		}
		return nRet;
	}

	@Override
	public boolean touchMoved(int x, int y) {
		// Returns true whenever a processor is present, ignoring what the processor returns;
		// scrolled and the three key methods below follow the same rule.
		if (mInputProcessor != null) {
			mInputProcessor.touchMoved(x, y);
			return true;
		}
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		if (mInputProcessor != null) {
			mInputProcessor.scrolled(amount);
			return true;
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		if (mInputProcessor != null) {
			mInputProcessor.keyDown(keycode);
			return true;
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		if (mInputProcessor != null) {
			mInputProcessor.keyUp(keycode);
			return true;
		}
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		if (mInputProcessor != null) {
			mInputProcessor.keyTyped(character);
			return true;
		}
		return false;
	}

	/**
	 * 此actor是否在父group内被点中
	 * 
	 * @param x
	 * @param y
	 */
	public Actor hit(float x, float y) {
		// x and y are compared with the scaled viewport, so they must be in the parent's scaled
		// coordinates. Example at scale 1 with viewportX 10 and width 20: x from 10 to 30 hits;
		// with a touch rect at x 5, width 10, only 15 to 25 does.
		float curX = viewportX * viewportScaleX;
		float curY = viewportY * viewportScaleY;
		float curWidth = viewportW * viewportScaleX;
		float curHeight = viewportH * viewportScaleY;

		if (mTouchRect.getWidth() > 0 && mTouchRect.getHeight() > 0) {
			curX = (viewportX + mTouchRect.getX()) * viewportScaleX;
			curY = (viewportY + mTouchRect.getY()) * viewportScaleY;
			curWidth = mTouchRect.getWidth() * viewportScaleX;
			curHeight = mTouchRect.getHeight() * viewportScaleY;

		}
		// All four bounds are inclusive; a miss returns null.
		if (x >= curX && x <= curX + curWidth && y >= curY && y <= curY + curHeight) {
			return this;
		}
		return null;
	}

	/**
	 * 此actor是否与一指定矩形相交
	 * 
	 * @param left
	 *            矩形左边的横坐标
	 * @param top
	 *            矩形上边的纵坐标
	 * @param right
	 *            矩形右边的横坐标
	 * @param bottom
	 *            矩形下边的纵坐标
	 * @return 如果相交则返回true，否则返回false
	 */
	public boolean overlaps(float left, float top, float right, float bottom) {
		// Uses the unscaled viewport and ignores the touch rect, unlike hit.
		float curLeft = viewportX;
		float curTop = viewportY;
		float curRight = curLeft + viewportW;
		float curBottom = curTop + viewportH;

		// Touching edges count as overlap: an actor spanning 0 to 10 overlaps a rectangle whose
		// left is 10, because 10 < 10 is false.
		if (curLeft > right || curRight < left || curTop > bottom
				|| curBottom < top) {
			return false;
		}

		return true;
	}
	
	public void toLocalCoordinates(Vector2 pos) {
		// Without a parent, pos is left unchanged; otherwise it is handed to the parent's
		// conversion.
		if (parent != null){
			parent.toLocalCoordinates(pos);
		}
	}

	public void remove() {

		// parent must be set; if it is null, this throws NullPointerException.
		parent.removeActor(this);
	}

	/**
	 * 逻辑动作更新
	 * 
	 * @param delta
	 *            增量时间
	 */
	public void act(float delta) {
		// Walks the list with iter and next until next returns null; each action is advanced by
		// delta before isDone is asked.
		actions.iter();
		while (true) {
			Action action = actions.next();
			if (action == null)
				break;
			action.act(delta);
			if (action.isDone()) {
				// finish notifies the completion listener but leaves it set, before the action is
				// removed from the list.
				action.finish();
				actions.remove();
			}
		}
	}

	/**
	 * 返回动作链
	 * 
	 * @return
	 */
	public PooledLinkedList<Action> getActions() {
		return actions;
	}

	/***
	 * 抛一个action去执行
	 * @param action
	 */
	public void action(Action action) {
		// The target is set before the action is queued, so act already sees this actor as its
		// target.
		action.setTarget(this);
		actions.add(action);
	}

	/**
	 * 清除掉所有的action序列
	 */
	public void clearActions() {
		// No finish or listener call is made for the cleared actions.
		actions.clear();
	}

	@Override
	public String toString() {
		// Example: name "btn" with viewport (10, 20, 100, 50) and no scroll gives "btn:
		// [viewportx=10.0, viewporty=20.0, scrollx=0.0, scrolly=0.0, viewportw=100.0,
		// viewporth=50.0]".
		return name + ": [viewportx=" + viewportX + ", " + "viewporty="
				+ viewportY + ", " + "scrollx=" + scrollX + ", " + "scrolly="
				+ scrollY + ", " + "viewportw=" + viewportW + ", "
				+ "viewporth=" + viewportH + "]";
	}

	/***
	 * 标记actor被移除
	 * @param remove
	 */
	public void markToRemove(boolean remove) {
		this.toRemove = remove;
	}

	public boolean isMarkedToRemove() {
		return toRemove;
	}

	@Override
	public void dispose() {

	}
}
