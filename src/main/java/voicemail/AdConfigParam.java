package voicemail;

/** How a voicemail is fetched: how many times a failed download is tried again. */
public class AdConfigParam {
    public int retries = 1;
}
