package quareza.common;

import baselib.vecmath.Tuple3;

import java.util.Vector;

/**
 * Interface to describe holes.
 */
public interface HoleInfo {
	int getHoleCount();
	
	Vector getObstacles(int hole);
	
	float getGreenDistance(int hole);
	
	float getFairwayWidth(int hole);
	
	/**
	 * Takes no hole number, unlike the other per-hole queries.
	 */
	Tuple3 getTeePosition();
}
