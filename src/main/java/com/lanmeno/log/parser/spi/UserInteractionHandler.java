package com.lanmeno.log.parser.spi;

/**
 * Lets a parser factory ask the user a question.
 */
public interface UserInteractionHandler {

    enum Response {
        YES, NO, CANCEL
    }

    Response confirm(String title, String message);
}
