// Stand-in for the GL library's texture handle: a texture id and whether it is an OES texture.
package com.cydelor.opengllib.texture;

public class GlTexture {
    private final int id;
    private final boolean oes;

    public GlTexture(int id, boolean oes) {
        this.id = id;
        this.oes = oes;
    }

    public int getId() {
        return id;
    }

    public boolean isOes() {
        return oes;
    }
}
