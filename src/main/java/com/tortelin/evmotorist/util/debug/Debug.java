/*
 * Joins each model's dump() into one string, each preceded by a newline; an empty list gives an
 * empty string.
 */
package com.tortelin.evmotorist.util.debug;

import com.tortelin.evmotorist.model.ModelBase;

import java.util.List;

public class Debug
{
    public static <T extends ModelBase> String dumpModelList(List<T> modelList)
    {
        String ret = "";
        for(T model : modelList) {
            ret = String.format("%s\n%s", ret, model.dump());
        }

        return ret;
    }
}
