// Part of the stand-in API server: the ops of the app's rest screens, answered from seed.json's "rest" section.
package server;

class RestOps {

    static void register(ApiServer s) {
    }
}
