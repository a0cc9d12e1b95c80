// Part of the stand-in API server: the ops of the app's me screens, answered from seed.json's "me" section.
package server;

class MeOps {

    static void register(ApiServer s) {
    }
}
