// Stand-in for JSR-184 (M3G) javax.microedition.m3g.IndexBuffer: base type of the primitive index lists.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
}
