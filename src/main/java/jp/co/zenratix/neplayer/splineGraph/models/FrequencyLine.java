/*
 * Holds one band frequency, the frequency paired with it and the pixel x of its grid line; the x
 * stays 0 until setPosX, which the graph views call during layout before drawing reads it back.
 */
package jp.co.zenratix.neplayer.splineGraph.models;

public class FrequencyLine {
    private int frequency;
    private int nextFrequency;
    private int posX;

    public FrequencyLine(int frequency, int nextFrequency) {

        this.frequency = frequency;
        this.nextFrequency = nextFrequency;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getNextFrequency() {
        return nextFrequency;
    }

    public int getPosX() {
        return posX;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setNextFrequency(int nextFrequency) {
        this.nextFrequency = nextFrequency;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }
}
