// Part of the stand-in API server: the ops of the app's words screens, answered from seed.json's "words" section.
package server;

class WordsOps {

    static void register(ApiServer s) {
    }
}
