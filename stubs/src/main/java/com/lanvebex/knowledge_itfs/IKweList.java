// Stand-in for the platform's knowledge list: values indexed from 1 to GetSize().
package com.lanvebex.knowledge_itfs;

public interface IKweList {
	int GetSize();

	IKweValue GetItem(int iIndex);
}
