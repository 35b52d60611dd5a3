// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Object3D: common base of the scene objects.
package javax.microedition.m3g;

public abstract class Object3D {
}
