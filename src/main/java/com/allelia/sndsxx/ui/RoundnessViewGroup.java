/*
 * Places child views evenly around a circle and turns them as the user drags. Touch handlers use
 * the law of cosines to turn finger movement into an angle, add it to startRadian, and post
 * message 2. On the UI thread, that message removes and re-adds every child, and onLayout then
 * puts child i at startRadian plus i times meanRadian. After release, InertiaThread keeps stepping
 * startRadian by smaller amounts until index runs out. A new touch-down clears isRunning to stop
 * it.
 */
package com.allelia.sndsxx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A ring of child views placed evenly round a circle and turned by dragging; after the finger
 * lifts, InertiaThread keeps turning it and slows down.
 */
public class RoundnessViewGroup extends ViewGroup {

	private static final int ROUNDENESS_CENTER_COLOR = 0xffffffff;
	private static final int ROUNDENESS_TRACK_COLOR = 0xff312dd2;

	private Roundeness mRoundeness; // 圆盘
	private List<View> mViewList; // 按钮集合
	/**
	 * Degrees in a full turn. With 5 children, meanRadian is 360/5 = 72. Integer division drops
	 * the remainder, so 7 children give 51.
	 */
	private static final int BASE_RADIAN = 360;
	private Paint paint;

	/** 开始的旋转角度 */
	private int startRadian;
	/** 角速度 */
	private int scrollSpeed;
	/** 圆环的宽度一半 */
	private int radianWidth;
	/** 子项之间的弧度间距 */
	private int meanRadian;

	public boolean isAutoScroll;

	public long downTime;

	/**
	 * views may be null or empty; meanRadian then stays 0 and no child is added.
	 */
	public RoundnessViewGroup(Context context, Roundeness rounde, List<View> views) {
		super(context);
		this.mRoundeness = rounde;
		this.mViewList = views;
		this.isAutoScroll = false;
		// 每个子项之间的弧度
		if (null != mViewList && mViewList.size() != 0)
			meanRadian = BASE_RADIAN / mViewList.size();
		// 一些变量的初始化参数
		initOtherComponent();
	}

	/**
	 * Acts only if a qualifying move happened since the last down. index, the number of inertia
	 * ticks, is 4 times speed squared, capped at 60. A last move of 3 degrees gives 16*9/4 = 36
	 * ticks; 4 degrees or more hits the cap. A new thread starts only if none is running.
	 */
	public void upTouch() {
		if (isMove) {
			isMove = false;
			scrollSpeed = Math.abs(startRadian - startSpeed);
			index = (int) (16 * speed * speed / 4);// 速度曲线
			// 限制最大速率
			if (index > 60)
				index = 60;
			if (!isRunning) {
				isRunning = true;
				new InertiaThread().start();
			}
		}
	}

	SpecialGestureUtil mSpecialGestureUtil;

	/**
	 * Runs from the constructor and on every message 2. The start point is reset to the last move
	 * point, so the next move measures its angle from where the previous one ended.
	 */
	private void initOtherComponent() {
		startSpeed = startRadian;
		startX = (int) lastX;
		startY = (int) lastY;
		if (null != mViewList) {
			for (int i = 0; i < mViewList.size(); i++) {
				// A View can have only one parent, so a repeat call must follow removeAllViews;
				// otherwise addView throws.
				addView(mViewList.get(i));
			}
		}
	}

	public int getStartRadian() {
		return startRadian;
	}

	public void setStartRadian(int startRadian) {
		this.startRadian = startRadian;
	}

	/**
	 * 根据起始角度计算子控件在圆环上的位置并重新布局
	 */
	public void roundenessInit(View v, int i) {
		// 子项序号大于3时计算圆的厚度值
		if (radianWidth == 0 && i > 3) {
			// Set only once: from the first child with index above 3 that reaches here. It is half
			// that child's measured diagonal minus 30 px. A 100×100 child gives sqrt(20000)/2 ≈
			// 70.7, truncated to 70, minus 30 = 40.
			radianWidth = (int) (Math.pow((v.getMeasuredWidth() * v.getMeasuredWidth() + v.getMeasuredHeight()
					* v.getMeasuredHeight()), 0.5) / 2) - 30;
		}

		// Degrees are not wrapped, since cos and sin repeat every 360. With startRadian 10 and
		// spacing 72, child 2 sits at 154°.
		Double radian = Math.toRadians(startRadian + meanRadian * i);

		float rectCenterX = mRoundeness.roundeCenterX + (int) (Math.cos(radian) * mRoundeness.radius);
		// Screen y grows downward, so subtracting the sine makes positive angles run
		// counter-clockwise on screen; at 90° the child sits straight above the centre.
		int rectCenterY = (int) mRoundeness.roundeCenterY - (int) (Math.sin(radian) * mRoundeness.radius);

		// 重新绘制每个view的位置信息，这里主要用的layout方法，参数都是相对父view的坐标值

		int rectLeft = (int) rectCenterX - (v.getMeasuredWidth() >> 1);
		int rectRight = (int) rectCenterX + (v.getMeasuredWidth() >> 1);

		int rectTop = rectCenterY - (v.getMeasuredHeight() >> 1);
		int rectButtom = rectCenterY + (v.getMeasuredHeight() >> 1);
		v.layout(rectLeft, rectTop, rectRight, rectButtom);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		// 多个view初始化到不同的位置
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			v.setVisibility(VISIBLE);
			// Each child is measured first because roundenessInit centres it using its measured
			// width and height.
			v.measure(r - l, b - t);
			roundenessInit(v, i);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// The paint is created once and reused. Its colour is left at the default, with alpha 48,
		// so each of the three fills is faint and overlapping areas come out darker.
		if (null == paint) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(48);
		}

		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
		// Circles at radius plus and minus radianWidth outline the track the children sit on;
		// while radianWidth is 0, both match the main radius.
		canvas.drawCircle(mRoundeness.roundeCenterX, mRoundeness.roundeCenterY, mRoundeness.radius
				+ radianWidth, paint);
		canvas.drawCircle(mRoundeness.roundeCenterX, mRoundeness.roundeCenterY, mRoundeness.radius
				- radianWidth, paint);

		// 底盘,底部点重复利用
		canvas.drawCircle(mRoundeness.roundeCenterX,/* x轴坐标 */
				mRoundeness.roundeCenterY,/* y轴坐标 */
				radianWidth,/* 半径 */
				paint);

	}

	/**
	 * isRunning is the inertia loop's run flag: upTouch sets it, and a touch-down or the loop
	 * itself when index reaches 0 clears it. isMove records that an accepted move happened since
	 * the last down.
	 */
	public boolean isRunning, isMove;

	public float lastX, lastY;

	public int downX;
	public int downY;

	public int startX;

	public int startY;
	public int startSpeed;

	public boolean isOrentation;

	/**
	 * The last move's angle in degrees, or 0 when the finger stayed within 4 px of the start
	 * point; upTouch squares it to size the inertia.
	 */
	float speed = 1;

	public float radianLength;

	/**
	 * Created by the constructing thread, so messages posted from moveSpeed and InertiaThread run
	 * there. Message 1 repositions one child: its index is in obj as text, and its measure values
	 * are in arg1 and arg2.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				removeAllViews();
				// Re-adding every child forces a fresh layout at the new startRadian; it runs on
				// the UI thread because InertiaThread cannot touch views.
				initOtherComponent();
			} else if (msg.what == 1) {
				int i = Integer.parseInt(msg.obj.toString());
				View v = getChildAt(i);
				v.setVisibility(VISIBLE);
				v.measure(msg.arg1, msg.arg2);
				roundenessInit(v, i);
			}

		};

	};

	/**
	 * Always returns true so the rest of the gesture keeps arriving here. A move counts only when
	 * the finger has left the start point by more than 2 px on both axes, so a purely horizontal
	 * or vertical drag is ignored.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: // 按下
			startX = (int) event.getX();
			startY = (int) event.getY();
			downX = (int) event.getX();
			downY = (int) event.getY();
			downTime = System.currentTimeMillis();
			startSpeed = startRadian;

			// 按下时若惯性滚动还未结束，就停止滚动
			isOrentation = false;
			isMove = false;
			// Clearing the flag ends InertiaThread at its next loop test, at most one 40 ms sleep
			// later.
			if (isRunning) {
				isRunning = false;
			}
			// 新建点位追踪器
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(event);
			}
			break;
		case MotionEvent.ACTION_MOVE: // 移动
			// 如果移动的距离过小，不算移动
			if (Math.abs(startX - (int) event.getX()) > 2 && Math.abs(startY - (int) event.getY()) > 2) {
				isMove = true;
				moveSpeed(event);
			}
			break;

		case MotionEvent.ACTION_UP: // 抬起
			upTouch();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 获取当前移动速度
	 */
	private void moveSpeed(MotionEvent event) {
		// 比较上次坐标和当前坐标
		lastX = event.getX();
		lastY = event.getY();

		// Under 4 px on both axes counts as no movement; the 2 px filter in the touch handlers
		// still lets 3 px moves reach this point.
		if (Math.abs(startX - lastX) < 4 && Math.abs(startY - lastY) < 4) {
			// 两点太小不移动
			speed = 0;

		} else {
			// 滑动的距离
			radianLength = (float) Math.pow(
					(Math.abs(startX - lastX) * Math.abs(startX - lastX) + Math.abs(startY - lastY)
							* Math.abs(startY - lastY)), 0.5);

			// Distances from the centre to the start point and to the current point; together with
			// the chord radianLength they form a triangle whose angle at the centre is the drag
			// angle.
			float radiusStart = (float) Math.pow(
					(Math.abs(startX - mRoundeness.roundeCenterX) * Math.abs(startX - mRoundeness.roundeCenterX) + Math
							.abs(startY - mRoundeness.roundeCenterY) * Math.abs(startY - mRoundeness.roundeCenterY)),
					0.5);

			float radiusLast = (float) Math.pow(
					(Math.abs(mRoundeness.roundeCenterX - lastX) * Math.abs(mRoundeness.roundeCenterX - lastX) + Math
							.abs(mRoundeness.roundeCenterY - lastY) * Math.abs(mRoundeness.roundeCenterY - lastY)), 0.5);

			// 余弦定理求两点相对圆心的夹角
			angle = (int) Math.toDegrees(Math.acos((radiusStart * radiusStart + radiusLast * radiusLast - radianLength * radianLength) / (2F * radiusLast * radiusStart)));

			// 速度正比于夹角
			speed = angle;
			// If rounding pushes the cosine above 1, or a radius is 0, acos yields NaN and the int
			// cast gives 0. A zero angle is raised to 1 so every accepted move turns the ring, but
			// speed keeps the 0.
			if (angle == 0)
				angle = 1;
			// startRadian is updated here, before message 2 asks the UI thread to lay the ring out
			// again.
			orientationChange();
			handler.obtainMessage(2).sendToTarget();
		}

	}

	int angle;

	/**
	 * Returns |y| divided by the point's distance from the centre, the absolute sine of its angle,
	 * in 0..1. The origin returns 0.
	 */
	private float getHSin(float realPointx, float realPointy) {
		float len = (float) Math.sqrt(Math.abs(realPointx) * Math.abs(realPointx) + Math.abs(realPointy)
				* Math.abs(realPointy));
		if (len != 0) {
			return Math.abs(realPointy) / len;
		} else {
			return 0F;
		}
	}

	/**
	 * Maps a point to a value from 0 to 4 that rises counter-clockwise on screen, one unit per
	 * quadrant, using the sine within each quadrant. Straight up gives 1, left 2, down 3, and
	 * right on the axis 4. The value wraps to near 0 just above the right axis. The centre gives
	 * 3. A point at x -3, y 4 from the centre gives 2 + 0.8 = 2.8.
	 */
	private float getAngle(float pointx, float pointy) {
		float k = 0;
		float realPointx = pointx - mRoundeness.roundeCenterX;
		float realPointy = pointy - mRoundeness.roundeCenterY;
		if (realPointx >= 0 && realPointy >= 0) {
			if (realPointx == 0) {
				k = 3;
			} else if (realPointy == 0) {
				k = 4;
			} else {
				k = 4 - getHSin(realPointx, realPointy);
			}
		} else if (realPointx < 0 && realPointy >= 0) {
			if (realPointy == 0) {
				k = 2;
			} else {
				k = 2 + getHSin(realPointx, realPointy);
			}
		} else if (realPointx <= 0 && realPointy < 0) {
			if (realPointx == 0) {
				k = 1;
			} else {
				k = 2 - getHSin(realPointx, realPointy);
			}
		} else {

			k = (getHSin(realPointx, realPointy));
		}
		return k;
	}

	/**
	 * 
	 * @param newX
	 *            滑动的点
	 * @param newY
	 * @param x
	 *            开始的点
	 * @param y
	 * @return false 逆时针旋转，true 顺时针旋转
	 */
	private boolean getDirection(float newX, float newY, float x, float y) {
		boolean cro = false;
		float here = getAngle(newX, newY);
		float there = getAngle(x, y);
		if (here < there) {
			cro = true;
		} else {
			cro = false;
		}
		return cro;
	}

	/**
	 * A clockwise drag is negated so startRadian falls. Positive angles run counter-clockwise on
	 * screen, so the children follow the finger. isOrentation also tells InertiaThread which way
	 * to keep turning.
	 */
	private void orientationChange() {
		isOrentation = getDirection(lastX, lastY, startX, startY);
		if (isOrentation) {
			angle = -angle;
		}
		startRadian += angle;
	}

	/**
	 * 获取区域
	 */
	private int getArea(float x, float y) {
		// Quadrants are numbered 0 to 3 counter-clockwise on screen, starting at the upper right.
		// A point exactly at the centre matches no branch and gives 0.
		int i = 0;
		if (y <= mRoundeness.roundeCenterY && x > mRoundeness.roundeCenterX) {
			i = 0;
		} else if (y < mRoundeness.roundeCenterY && x <= mRoundeness.roundeCenterX) {
			i = 1;
		} else if (y >= mRoundeness.roundeCenterY && x < mRoundeness.roundeCenterX) {
			i = 2;
		} else if (y > mRoundeness.roundeCenterY && x >= mRoundeness.roundeCenterX) {
			i = 3;
		}
		return i;
	}

	/**
	 * Same quadrant split, measured around the old point instead of the circle's centre.
	 */
	private int getArea(float x, float y, float oldX, float oldY) {
		int i = 0;
		if (y <= oldY && x > oldX) {
			i = 0;
		} else if (y < oldY && x <= oldX) {
			i = 1;
		} else if (y >= oldY && x < oldX) {
			i = 2;
		} else if (y > oldY && x >= oldX) {
			i = 3;
		}
		return i;
	}

	// 抬起手指后继续惯性滚动的线程
	class InertiaThread extends Thread {

		@Override
		public void run() {
			// Each tick steps startRadian 4 degrees while index is 10 or more, 2 when it is below
			// 10, and 1 when it is below 4, every 40 ms. From the cap of 60 that is 50×4 + 6×2 +
			// 3×1 = 215 degrees over 60 sleeps, about 2.4 s.
			while (isRunning) {
				index--;
				if (index <= 0) {
					isRunning = false;
				} else {
					// If the last drag was clockwise, startRadian keeps falling so the ring
					// carries on in the same direction.
					if (isOrentation) {
						if (index < 4) {
							startRadian -= 1;
						} else if (index < 10) {
							startRadian -= 2;
						} else {
							startRadian -= 4;
						}
					} else {
						if (index < 4) {
							startRadian += 1;
						} else if (index < 10) {
							startRadian += 2;
						} else {
							startRadian += 4;
						}
					}
					handler.obtainMessage(2).sendToTarget();
				}

				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Remaining inertia ticks: set by upTouch to 0..60 and counted down by InertiaThread.
	 */
	int index;
	private VelocityTracker mVelocityTracker;

	/**
	 * Tracks the gesture like onTouchEvent but without recording downX and downY. It returns
	 * false, so events still go on to the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: // 按下
			startX = (int) event.getX();
			startY = (int) event.getY();
			downTime = System.currentTimeMillis();
			startSpeed = startRadian;

			// 按下时若惯性滚动还未结束，就停止滚动
			isOrentation = false;
			isMove = false;
			if (isRunning) {
				isRunning = false;
			}
			// 新建点位追踪器
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(event);
			}
			break;
		case MotionEvent.ACTION_MOVE: // 移动
			// 如果移动的距离过小，不算移动
			if (Math.abs(startX - (int) event.getX()) > 2 && Math.abs(startY - (int) event.getY()) > 2) {
				isMove = true;
				moveSpeed(event);
			}
			break;

		case MotionEvent.ACTION_UP: // 抬起
			upTouch();
			break;
		default:
			break;
		}
		return false;

	}
}
