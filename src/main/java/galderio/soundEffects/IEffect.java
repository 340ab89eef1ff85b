/*
 * Effects transform one frame in place, one array element per channel.
 */
package galderio.soundEffects;

public interface IEffect {

    void process(float[] sample);

}
