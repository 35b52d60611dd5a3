package quareza.common;

import baselib.vecmath.Tuple3;

import java.util.Vector;

/**
 * Interface to describe holes.
 */
public interface HoleInfo {
	int getGroupCount();
	
	Vector getObstacles(int group);
	
	float getObstacleRadius(int group);
	
	float getObstacleHeight(int group);
	
	/**
	 * Takes no group number, unlike the other per-group queries.
	 */
	Tuple3 getFlagPosition();
}
