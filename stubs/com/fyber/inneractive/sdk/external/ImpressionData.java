// A stand-in for the Digital Turbine (Fyber Marketplace) SDK (not served here): nothing loads, nothing is sent.
package com.fyber.inneractive.sdk.external;

public class ImpressionData {
    private final Pricing pricing;
    public ImpressionData(Pricing pricing) { this.pricing = pricing; }
    public Pricing getPricing() { return pricing; }
    public static class Pricing {
        private final double value;
        public Pricing(double value) { this.value = value; }
        public double getValue() { return value; }
    }
}
