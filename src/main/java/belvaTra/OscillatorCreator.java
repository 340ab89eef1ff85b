package belvaTra;

import galderio.oscillator.Oscillator;

// Klasa używana do tworzenia i dostępu do oscylatorów; w każdym głosie każda z dwóch warstw ma swój oscylator.
public class OscillatorCreator
{
    // Konstruktor
    public OscillatorCreator(float sampleRate)
    {
        // All 16 voices × 2 layers are created up front. The packages below do not check their
        // indices, so a bad index only fails in getOscillator.
        for (int i = 0; i < 16; i++)
        {
            for (int j = 0; j < 2; j++)
                _oscillators[i][j] = new Oscillator(sampleRate);
        }
    }

    // Utwórz pakiet dla wskazanego głosu
    public OscillatorCreatorForVoice getOscillatorCreatorForVoice(int voiceIndex)
    {
        // Each call makes a new package, and all packages share the same oscillators.
        return new OscillatorCreatorForVoice(voiceIndex);
    }

    // Pakiet dla wskazanego głosu - dostęp do oscylatorów dla warstwy dla głosu wskazanego w konstruktorze
    public class OscillatorCreatorForVoice
    {
        private OscillatorCreatorForVoice(int voiceIndex)
        {
            _voiceIndex = voiceIndex;
        }

        // Twórz pakiet dla wskazanej warstwy
        public OscillatorCreatorForLayer getOscillatorCreatorForLayer(int layerIndex)
        {
            return new OscillatorCreatorForLayer(layerIndex);
        }

        public int getVoiceIndex()
        {
            return _voiceIndex;
        }

        // Pakiet dla wskazanej warstwy - dostęp do oscylatora danego głosu i warstwy
        public class OscillatorCreatorForLayer
        {
            private OscillatorCreatorForLayer(int layerIndex)
            {
                _layerIndex = layerIndex;
            }

            public int getLayerIndex()
            {
                return _layerIndex;
            }

            public Oscillator getOscillator()
            {
                // Both indices are checked only here, by the array access.
                return _oscillators[_voiceIndex][_layerIndex];
            }

            private final int _layerIndex;
        }

        private final int _voiceIndex;
    }

    private final Oscillator[][] _oscillators = new Oscillator[16][2]; // Oscillator[Voice][Layer]
}
