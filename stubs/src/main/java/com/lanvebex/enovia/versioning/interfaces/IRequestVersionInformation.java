// Stand-in for the platform's versioning request for the version information of one object.
package com.lanvebex.enovia.versioning.interfaces;

public interface IRequestVersionInformation {
}
