package callback

/** Given to a subscription restore request. */
interface RestoreCallback
