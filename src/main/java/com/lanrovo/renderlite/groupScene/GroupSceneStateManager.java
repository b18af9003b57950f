package com.lanrovo.renderlite.groupScene;

/** The group scene (a scene with several faces) the engine shows, -1 for none. */
public class GroupSceneStateManager {
    private int sceneId = -1;

    public synchronized int getSceneId() {
        return sceneId;
    }

    public synchronized void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public synchronized void clear() {
        sceneId = -1;
    }
}
