// Part of the stand-in API server: the ops of the app's homework screens, answered from seed.json's "homework" section.
package server;

class HomeworkOps {

    static void register(ApiServer s) {
    }
}
