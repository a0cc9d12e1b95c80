// Part of the stand-in API server: the ops of the app's book screens, answered from seed.json's "book" section.
package server;

class BookOps {

    static void register(ApiServer s) {
    }
}
