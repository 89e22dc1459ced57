// Stand-in for the platform's knowledge instance: an object that business logic works on.
package com.lanvebex.knowledge_itfs;

public interface IKweInstance {
}
