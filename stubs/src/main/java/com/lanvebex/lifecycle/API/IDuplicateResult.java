// Stand-in for the platform's duplicate result: the copies made and the errors met.
package com.lanvebex.lifecycle.API;

import java.util.List;

import com.lanvebex.lifecycle.implementations.duplicate.interfaces.IResultItem;
import com.lanvebex.lifecycle.implementations.duplicate.interfaces.ResultErrorItem;

public interface IDuplicateResult {
	List<ResultErrorItem> getErrors();

	List<IResultItem> getResult();
}
