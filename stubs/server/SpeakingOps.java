// Part of the stand-in API server: the ops of the app's speaking screens, answered from seed.json's "speaking" section.
package server;

class SpeakingOps {

    static void register(ApiServer s) {
    }
}
