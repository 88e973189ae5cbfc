package com.dratetro.dms.upgrade;

/**
 * The result of resolving a parameter during an upgrade.
 */
public interface IResolvedParameterResult
{
    enum OutCome { }
}
