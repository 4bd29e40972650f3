// Stand-in for the JSR 184 (M3G) renderer, which no registry serves: keeps what it is given, draws nothing.
package javax.microedition.m3g;

public class Mesh extends Node {

	private final VertexBuffer vertices;
	private final IndexBuffer triangles;
	private final Appearance appearance;

	public Mesh(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance) {
		this.vertices = vertices;
		this.triangles = triangles;
		this.appearance = appearance;
	}
}
