package me.elrania.baseadlibrary.ad.abstracts;

/**
 * Base of the rewarded video ad instances.
 */
public abstract class AbstractVideoAdInstanceService extends AbstractAdInstanceService {
}
