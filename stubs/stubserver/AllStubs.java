package stubserver;

import java.io.IOException;

/** Installs the stub of every server that the app calls, and starts the stub server. */
public final class AllStubs {
    private AllStubs() {
    }

    public static void install() throws IOException {
        HomeStub.install();
        DictionaryStub.install();
        AccountStub.install();
        NotebookSyncStub.install();
        QuizStub.install();
        ConversationStub.install();
        RadioStub.install();
        SettingsStub.install();
        PagesStub.install();
        TranslationStub.install();
        InstrumentationStub.install();
        StubServer.start();
    }
}
