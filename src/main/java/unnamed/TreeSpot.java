package unnamed;

/**
 * Where one tree stands on the ground (x, z) and which of the tree groups draws it.
 */
final class TreeSpot {
    float x;
    float z;
    float groupIndex;

    TreeSpot(float x, float z, float groupIndex) {
        this.x = x;
        this.z = z;
        this.groupIndex = groupIndex;
    }
}
