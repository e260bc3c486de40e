/*
 * Holds an ordered list of child actors and passes updates, drawing, viewport moves, scaling and
 * input down to them. List order sets both draw order, where later children are drawn on top, and
 * hit order, where the last child is tried first. Sub-groups and named children are also indexed
 * in a group list and a name map, which each add and remove keeps in step with the list.
 * Per-pointer, keyboard and scroll focus are stored at each level and copied up the parent chain,
 * so events go straight to the focused actor. Content bounds are derived from the children's
 * viewports.
 */
package gameengine.scenes.scenes2d;

import gameengine.GmEnter;
import gameengine.graphics.GmCanvas;
import gameengine.graphics.GmPaint;
import gameengine.graphics.GmTexture;
import gameengine.math.Rectangle;
import gameengine.math.Vector2;
import gameengine.scenes.scenes2d.ui.Cullable;
import gameengine.utils.ObjectMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActorGroup extends Actor implements Cullable {
	/**
	 * When true, touchDown and focus write log lines through GmEnter.app; it is static, so it
	 * applies to every group at once.
	 */
	public static boolean debug = false;
	public static GmTexture debugTexture;

	public boolean transform = true;
	/**
	 * Deepest actor that accepted the last touchDown, taken from nested groups when possible; null
	 * when no child took the touch.
	 */
	public Actor lastTouchedChild;
	/**
	 * When set, drawChildren draws only visible children whose viewport box meets this rectangle,
	 * and skips the top-layer pass.
	 */
	protected Rectangle cullingArea;

	/**
	 * One focused actor per pointer index, read as focusedActor[pointer], so pointer must be 0..19
	 * or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public Actor[] focusedActor = new Actor[20];
	public Actor keyboardFocusedActor = null;
	public Actor scrollFocusedActor = null;

	/**
	 * Scratch vector reused by touchDown and touchDragged, so no vector is allocated per event.
	 */
	protected final Vector2 point = new Vector2();

	protected final List<Actor> children = new ArrayList<Actor>();
	/**
	 * Read-only view returned by getActors; later changes to children show through it.
	 */
	protected final List<Actor> immutableChildren = Collections
			.unmodifiableList(children);
	protected final List<ActorGroup> groups = new ArrayList<ActorGroup>();
	protected final List<ActorGroup> immutableGroups = Collections
			.unmodifiableList(groups);
	/**
	 * Holds direct children only; findActor searches sub-groups for deeper names.
	 */
	protected final ObjectMap<String, Actor> namesToActors 
			= new ObjectMap<String, Actor>();

	public ActorGroup(Rectangle rect) {
		this(null, rect);
	}

	public ActorGroup(String name, Rectangle rect) {
		super(name, rect);
	}
	
	public ActorGroup(ActorGroup parent, String name, Rectangle rect) {
		super(parent, name, rect);
	}

	/**
	 * Acts on this actor, then on each child in list order. A child marked for removal is unmarked
	 * and removed right after its own act, and i steps back so the next child, which shifts into
	 * slot i, is not skipped.
	 */
	public void act(float delta) {
		super.act(delta);
		for (int i = 0; i < children.size(); i++) {
			Actor child = children.get(i);
			child.act(delta);
			if (child.isMarkedToRemove()) {
				child.markToRemove(false);
				removeActor(child);
				i--;
			}
		}
	}

	/**
	 * Children are drawn even when this group is hidden; only this group's own drawing depends on
	 * visible.
	 */
	public void draw(GmCanvas canvas, GmPaint paint) {
		if (visible)
			super.draw(canvas, paint);
		drawChildren(canvas, paint);
	}

	protected void drawChildren(GmCanvas canvas, GmPaint paint) {
		if (cullingArea != null) {
			for (int i = 0; i < children.size(); i++) {
				Actor child = children.get(i);
				if (!child.visible)
					continue;
				// Overlap test with inclusive edges: for a culling x range of 0..100, a child at
				// x=100 with width 20 still counts as touching and is drawn.
				if (child.viewportX <= cullingArea.x + cullingArea.width
						&& child.viewportX + child.viewportW >= cullingArea.x
						&& child.viewportY <= cullingArea.y + cullingArea.height
						&& child.viewportY + child.viewportH >= cullingArea.y)
					child.draw(canvas, paint);
			}
			// Returning here skips the top-layer pass, so culled drawing follows plain list order.
			return;
		}
		
		int i;
		Actor child;
		for (i = 0; i < children.size(); i++) {
			child = children.get(i);
			// Visible children that are not top-layer are drawn in list order.
			if (child.visible && !child.isTopLayer) {
				child.draw(canvas, paint);
			}
		}
		// Visible top-layer children are drawn afterwards so they end up above every other
		// child.
		for (i = 0; i < children.size(); i++) {
			child = children.get(i);
			if (!child.visible || !child.isTopLayer) {
				continue;
			}
			child.draw(canvas, paint);
		}
	}

	public void moveViewportBy(float offsetX, float offsetY) {
		super.moveViewportBy(offsetX, offsetY);
		moveChildrenViewportBy(offsetX, offsetY);
	}

	/**
	 * Adds the offset to scrollX and scrollY and shifts every child's viewport by the same amount,
	 * while this group's own viewport stays put.
	 */
	public void moveContentBy(float offsetX, float offsetY) {
		scrollX += offsetX;
		scrollY += offsetY;
		moveChildrenViewportBy(offsetX, offsetY);
	}
	
	protected void moveChildrenViewportBy(float offsetX, float offsetY) {
		for (int i = 0; i < children.size(); i++) {
			Actor child = children.get(i);
			child.moveViewportBy(offsetX, offsetY);
		}
	}

	protected void drawChild(Actor child, GmCanvas canvas, GmPaint paint) {
		if (child.visible) {
			child.draw(canvas, paint);
		}
	}

	/**
	 * Children receive the same factors through their viewport scale.
	 */
	public void contentScaleto(float scaleX, float scaleY) {
		super.contentScaleto(scaleX, scaleY);
		childrenViewportScaleto(scaleX, scaleY);
	}
	
	public void contentScaleChange(float scaleX, float scaleY) {
		
	}
	
	public void viewportScaleto(float scaleX, float scaleY) {
		super.viewportScaleto(scaleX, scaleY);
		childrenViewportScaleto(scaleX, scaleY);
	}
	
	public void viewportScaleChange(float scaleX, float scaleY) {
		
	}
	
	protected void childrenContentScaleto(float scaleX, float scaleY) {
		for (int i = 0; i < children.size(); i++) {
			Actor child = children.get(i);
			child.contentScaleto(scaleX, scaleY);
		}
	}
	
	protected void childrenViewportScaleto(float scaleX, float scaleY) {
		for (int i = 0; i < children.size(); i++) {
			Actor child = children.get(i);
			child.viewportScaleto(scaleX, scaleY);
		}
	}
	
	public void setCullingArea(Rectangle cullingArea) {
		this.cullingArea = cullingArea;
	}

	/**
	 * If this pointer already has a focused actor and the touch hits it, the event goes there in
	 * local coordinates. Otherwise children are tried from last to first, and the first visible,
	 * touchable child that is hit and returns true takes the touch.
	 */
	public boolean touchDown(int x, int y, int pointer, int button) {
		if (!touchable) {
			return false;
		}
		float childX;
		float childY;

		if (debug) {
			GmEnter.app.log("Group", name + ": " + x + ", " + y);
		}

		point.x = x;
		point.y = y;

		if (focusedActor[pointer] != null
				&& focusedActor[pointer].hit(x, y) != null) {
			// point is converted in place to the focused actor's local space before it is passed
			// down.
			focusedActor[pointer].toLocalCoordinates(point);
			childX = point.x;
			childY = point.y;
			focusedActor[pointer].touchDown((int) childX, (int) childY, pointer,
					button);
			return true;
		}
		for (int i = children.size()-1; i >= 0; i--) {
			Actor child = children.get(i);
			if (!child.touchable || !child.visible || child.hit(point.x, point.y) == null) {
				continue;
			}
			// Cleared first, so the nested group's value after its touchDown comes from this touch
			// only.
			if (child instanceof ActorGroup)
				((ActorGroup) child).lastTouchedChild = null;
			// Other children get no conversion and receive the same coordinates as this group.
			childX = point.x;
			childY = point.y;
			if (child.touchDown((int) childX, (int) childY, pointer, button)) {
				// Only the first accepting child is focused; focus also propagates to the
				// ancestors.
				if (focusedActor[pointer] == null)
					focus(child, pointer); 
				if (child instanceof ActorGroup) {
					// Takes the deepest touched actor from the nested group, falling back to the
					// group itself.
					lastTouchedChild = ((ActorGroup) child).lastTouchedChild;
					if (lastTouchedChild == null) {
						lastTouchedChild = child;
					}
				}
				else
					lastTouchedChild = child;
				return true;
			}
		}
		lastTouchedChild = null;
		return false;
	}

	/**
	 * Sends the release to the pointer's focused actor, unless that actor is this group, then
	 * clears the pointer's focus through the actor's parent, which clears the ancestors too. It
	 * returns false in every case.
	 */
	public boolean touchUp(int x, int y, int pointer, int button) {
		if (touchable) {
			Actor actor = focusedActor[pointer];
			if (actor != null) {
				if (actor != this) {
					actor.touchUp(x, y, pointer, button);
				}
				// Rechecked because the actor's own touchUp may already have changed or cleared
				// this pointer's focus.
				if (focusedActor[pointer] == actor) {
					if (actor.parent != null)
						actor.parent.focus(null, pointer);
				}
			}
		}
		return false;
	}

	/**
	 * No pointer or hit test: children are asked from last to first, and the first one that
	 * returns true stops the loop.
	 */
	public boolean touchMoved(int x, int y) {
		if (touchable) {
			for (int i = children.size()-1; i >= 0; i--) {
				Actor child = children.get(i);
				if (child.touchable && child.touchMoved(x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Drags go only to the pointer's focused actor, with x and y passed unchanged; returns false
	 * when nothing is focused or this group is not touchable.
	 */
	public boolean touchDragged(int x, int y, int pointer) {
		if (focusedActor[pointer] == null || !touchable)
			return false;
		focusedActor[pointer].toLocalCoordinates(point);
		focusedActor[pointer].touchDragged(x, y, pointer);
		return true;
	}

	/**
	 * Forwards to the scroll-focused actor but returns false even when an actor handled it.
	 */
	public boolean scrolled(int amount) {
		if (scrollFocusedActor != null) {
			scrollFocusedActor.scrolled(amount);
		}
		return false;
	}

	/**
	 * Key events go only to the keyboard-focused actor, and its result is returned.
	 */
	public boolean keyDown(int keycode) {
		if (keyboardFocusedActor != null)
			return keyboardFocusedActor.keyDown(keycode);
		return false;
	}

	public boolean keyUp(int keycode) {
		if (keyboardFocusedActor != null)
			return keyboardFocusedActor.keyUp(keycode);
		return false;
	}

	public boolean keyTyped(char character) {
		if (keyboardFocusedActor != null)
			return keyboardFocusedActor.keyTyped(character);
		return false;
	}

	/**
	 * Children are tested from last to first, and the first non-null result is returned. Only when
	 * no child claims the point is this group's own scaled viewport box tested, with inclusive
	 * edges: viewportX 10, scaleX 2 and width 50 cover x 20..120.
	 */
	public Actor hit(float x, float y) {
		ActorGroup group = this;
		float curX = viewportX * viewportScaleX;
		float curY = viewportY * viewportScaleY;
		float curWidth = viewportW * viewportScaleX;
		float curHeight = viewportH * viewportScaleY;

		for (int i = children.size()-1; i >= 0; i--) {
			Actor child = children.get(i);
			if (child.touchable && child.visible) {
				Actor hit = child.hit(x, y);
				if (hit != null) return hit;
			}
		}

		boolean hit = x >= curX && x <= curX + curWidth && y >= curY
				&& y <= curY + curHeight;
		return hit ? group : null;
	}

	/**
	 * Hook called after the child list changes; it is empty here so subclasses can override it.
	 */
	protected void childrenChanged() {
	}

	public int getChildCount() {
		return children.size();
	}
	
	public Actor getChildActor(int index) {
		if (index < 0 || index >= children.size())
			return null;
		return children.get(index);
	}

	/**
	 * Keeps children, groups and namesToActors in step and sets this group as the actor's parent.
	 */
	public void addActor(Actor actor) {
		children.add(actor);
		if (actor instanceof ActorGroup)
			groups.add((ActorGroup) actor);
		if (actor.name != null)
			namesToActors.put(actor.name, actor);
		actor.parent = this;
		childrenChanged();
	}

	public void addActorAt(int index, Actor actor) {
		children.add(index, actor);
		if (actor instanceof ActorGroup)
			groups.add((ActorGroup) actor);
		if (actor.name != null)
			namesToActors.put(actor.name, actor);
		actor.parent = this;
		childrenChanged();
	}

	/**
	 * Inserts at actorBefore's index, which moves actorBefore back one place. If actorBefore is
	 * absent, indexOf gives -1 and the list throws IndexOutOfBoundsException.
	 */
	public void addActorBefore(Actor actorBefore, Actor actor) {
		int index = children.indexOf(actorBefore);
		children.add(index, actor);
		if (actor instanceof ActorGroup)
			groups.add((ActorGroup) actor);
		if (actor.name != null)
			namesToActors.put(actor.name, actor);
		actor.parent = this;
		childrenChanged();
	}

	/**
	 * Inserts right after actorAfter, so actorAfter at index 2 puts the actor at 3. If actorAfter
	 * is absent, -1 + 1 = 0 and the actor goes to the front.
	 */
	public void addActorAfter(Actor actorAfter, Actor actor) {
		int index = children.indexOf(actorAfter);
		if (index == children.size())
			children.add(actor);
		else
			children.add(index + 1, actor);
		if (actor instanceof ActorGroup)
			groups.add((ActorGroup) actor);
		if (actor.name != null)
			namesToActors.put(actor.name, actor);
		actor.parent = this;
		childrenChanged();
	}

	/**
	 * Also clears any pointer, keyboard or scroll focus that the actor holds at this level, and
	 * that clearing propagates up the parent chain.
	 */
	public void removeActor(Actor actor) {
		children.remove(actor);
		if (actor instanceof ActorGroup)
			groups.remove((ActorGroup) actor);
		if (actor.name != null)
			namesToActors.remove(actor.name);
		unfocusAll(actor);
		childrenChanged();
	}

	/**
	 * If the actor is not a direct child, every sub-group is searched in turn, and the loop
	 * continues even after one sub-group has removed it.
	 */
	public void removeActorRecursive(Actor actor) {
		if (!children.remove(actor)) {
			for (int i = 0; i < groups.size(); i++)
				groups.get(i).removeActorRecursive(actor);
			childrenChanged();
			return;
		}
		if (actor instanceof ActorGroup) {
			groups.remove((ActorGroup) actor);
		}
		if (actor.name != null) {
			namesToActors.remove(actor.name);
		}
		unfocusAll(actor);
	}

	/**
	 * Checks this group's map first, then searches sub-groups depth-first in list order, and
	 * returns the first match or null.
	 */
	public Actor findActor(String name) {
		Actor actor = namesToActors.get(name);
		if (actor == null) {
			for (int i = 0, n = groups.size(); i < n; i++) {
				actor = groups.get(i).findActor(name);
				if (actor != null)
					return actor;
			}
		}
		return actor;
	}

	/**
	 * Swapping positions changes draw and hit order; an out-of-range index returns false and
	 * changes nothing.
	 */
	public boolean swapActor(int first, int second) {
		int maxIndex = children.size();
		if (first < 0 || first >= maxIndex)
			return false;
		if (second < 0 || second >= maxIndex)
			return false;
		Collections.swap(children, first, second);
		return true;
	}

	public boolean swapActor(Actor first, Actor second) {
		int firstIndex = children.indexOf(first);
		int secondIndex = children.indexOf(second);
		if (firstIndex == -1 || secondIndex == -1)
			return false;
		Collections.swap(children, firstIndex, secondIndex);
		return true;
	}

	public List<Actor> getActors() {
		return immutableChildren;
	}

	public List<ActorGroup> getGroups() {
		return immutableGroups;
	}

	/**
	 * Sets the pointer's focus at this level and at every ancestor. If the old focus belongs to
	 * another parent, that parent's chain is cleared first, so no stale entry stays in a sibling
	 * subtree.
	 */
	public void focus(Actor actor, int pointer) {
		Actor oldFocus = focusedActor[pointer]; 
		if (oldFocus != null && oldFocus.parent != this) {
			focusedActor[pointer] = null;
			oldFocus.parent.focus(null, pointer);
		}
		if (debug) {
			GmEnter.app.log("Group", "focus: " + (actor == null ? "null" : actor.name));
		}
		focusedActor[pointer] = actor;
		if (parent != null)
			parent.focus(actor, pointer);
	}

	/**
	 * Follows the same pattern as focus: an old holder under another parent is cleared up its
	 * chain, then the new actor is set here and up the ancestors.
	 */
	public void keyboardFocus(Actor actor) {
		Actor oldFocus = keyboardFocusedActor; 
		if (oldFocus != null && oldFocus.parent != this) {
			keyboardFocusedActor = null;
			oldFocus.parent.keyboardFocus(null);
		}
		keyboardFocusedActor = actor;
		if (parent != null)
			parent.keyboardFocus(actor);
	}

	/**
	 * Unlike focus and keyboardFocus, this does not clear the old holder's parent chain; it only
	 * overwrites upward.
	 */
	public void scrollFocus(Actor actor) {
		scrollFocusedActor = actor;
		if (parent != null)
			parent.scrollFocus(actor);
	}

	/**
	 * Drops all children and indexes and zeroes scroll and content size; focus fields and the
	 * removed actors' parent fields are left unchanged.
	 */
	public void clear() {
		children.clear();
		groups.clear();
		namesToActors.clear();
		scrollY = scrollX = 0f;
		contentH = contentW = 0f;
		childrenChanged();
	}
	
	/**
	 * Removes every child whose viewport box does not overlap this actor, then re-measures
	 * content. It iterates from the end, so each removal leaves the indices still to be visited
	 * unchanged.
	 */
	public void clearSpillActor() {
		float curLeft, curRight, curTop, curBottom;
		Actor child;
		
		for (int i = children.size()-1; i >= 0; i--) {
			child = children.get(i);
			curLeft = child.getViewportX();
			curTop = child.getViewportY();
			curRight = curLeft + child.getViewportWidth();
			curBottom = curTop + child.getViewportHeight();
			if (!overlaps(curLeft, curTop, curRight, curBottom)) {
				removeActor(child);
			}
		}
		measureContent();
	}
	
	/**
	 * Finds the bounding box of all child viewports and stores it as a scroll offset from this
	 * viewport plus a content size. For viewportX 10 and children spanning x 30..80 and 50..120,
	 * scrollX is 20 and contentW is 90. With no children the box stays 0, so scrollX becomes
	 * -viewportX.
	 */
	public void measureContent() {
		float contentL, contentT, contentR, contentB, curRight, curLeft, curTop, curBottom;
		Actor child;

		contentL = contentT = contentR = contentB = 0f;
		for (int i = children.size()-1; i >= 0; i--) {
			child = children.get(i);
			curLeft = child.getViewportX();
			curTop = child.getViewportY();
			curRight = curLeft + child.getViewportWidth();
			curBottom = curTop + child.getViewportHeight();
			// The first child visited, which is the last in the list, seeds the box, so the
			// starting zeros do not count as a point.
			if (i == children.size()-1) {
				contentL = curLeft;
				contentT = curTop;
				contentR = curRight;
				contentB = curBottom;
			}
			contentL = Math.min(curLeft, contentL);
			contentT = Math.min(curTop, contentT);
			contentR = Math.max(curRight, contentR);
			contentB = Math.max(curBottom, contentB);
		}
		scrollX = contentL - viewportX;
		scrollY = contentT - viewportY;
		contentW = contentR - contentL;
		contentH = contentB - contentT;
	}
	
	/**
	 * Reorders children, and so draw and hit order, without calling childrenChanged.
	 */
	public void sortChildren(Comparator<Actor> comparator) {
		Collections.sort(children, comparator);
	}

	/**
	 * Clears all focus here and, recursively, in sub-groups; ancestors are left unchanged.
	 */
	public void unfocusAll() {
		for (int i = 0; i < focusedActor.length; i++)
			focusedActor[i] = null;
		for (int i = 0; i < groups.size(); i++)
			groups.get(i).unfocusAll();
		keyboardFocusedActor = scrollFocusedActor = null;
	}

	/**
	 * Clears each kind of focus that this actor holds here through the normal focus methods, so
	 * ancestors are cleared as well.
	 */
	public void unfocusAll(Actor actor) {
		for (int i = 0; i < focusedActor.length; i++) {
			if (focusedActor[i] == actor)
				focus(null, i);
		}
		if (keyboardFocusedActor == actor)
			keyboardFocus(null);
		if (scrollFocusedActor == actor)
			scrollFocus(null);
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
}
