// Stand-in for the platform's IStreamCheckinInformations: what a checkin of streams needs (only its type is used).
package com.lanvebex.platform.model.itf;

public interface IStreamCheckinInformations {
}
