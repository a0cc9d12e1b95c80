// Part of the stand-in API server: the ops of the app's scene screens, answered from seed.json's "scene" section.
package server;

class SceneOps {

    static void register(ApiServer s) {
    }
}
