// Stand-in for the platform's expand profile: how deep and through which instance and reference types an
// expand goes (made by IProductExpandProfileFactory and handed to an expand; its members are the
// stand-in's own, see ProductServices).
package com.lanvebex.platform.model.itf;

public interface IExpandProfile {
}
