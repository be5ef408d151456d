// Stand-in for the engine's VertexBufferObjectManager, written for this project.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
