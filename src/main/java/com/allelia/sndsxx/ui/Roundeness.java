/*
 * Plain holder for a circle's radius and centre coordinates, which RoundnessViewGroup reads to
 * place and draw its ring.
 */
package com.allelia.sndsxx.ui;

public class Roundeness {
	public float radius; // 半径
	public float roundeCenterX; // 圆心点的X坐标
	public float roundeCenterY; // 圆心点的Y坐标
}
