package app.invite.messages;

import java.util.Arrays;
import java.util.List;

import me.core.app.im.util.StrUtils;

/** The texts an invite link is sent with; one is picked at random for each invite. */
public class InviteMessages {
    public static final List<String> MESSAGES = Arrays.asList(
            "Join me on Elrania for free calls and texts:",
            "I'm using Elrania to call and text for free. Get it here:",
            "Let's talk for free on Elrania:");

    public static final List<String> FREE_NUMBER_MESSAGES = Arrays.asList(
            "Get a free second phone number with Elrania:",
            "I got a free phone number on Elrania. Get yours:");

    public static String pickRandomMessage() {
        return StrUtils.randomFromList(MESSAGES);
    }
}
