// Stand-in for the platform's checkout request of one stream (made by IStreamCheckoutInfosBuilder and
// handed to IStreamCommonCheckout; its members are the stand-in's own, see StreamCommonCheckoutProvider).
package com.lanvebex.platform.model.itf;

public interface IStreamCheckoutInformations {
}
