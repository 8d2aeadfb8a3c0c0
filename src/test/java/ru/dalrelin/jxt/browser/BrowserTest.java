package ru.dalrelin.jxt.browser;

import org.junit.jupiter.api.Test;

/** Запуск внешнего браузера без браузера: вместо его команды - процесс, который еще работает. */
class BrowserTest {

    @Test
    void aBrowserStillRunningAfterTheWaitHasOpenedThePage() throws Exception {
        AbstractBrowser browser = new AbstractBrowser() {
            {
                commands = new String[] { "sleep 10" };
            }
        };
        browser.url("file:/tmp/page.html");
    }
}
