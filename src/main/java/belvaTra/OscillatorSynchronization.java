package belvaTra;

// Synchronizuje oscylatory dwóch warstw.
public class OscillatorSynchronization
{
    // Konstruktor
    // Gdy warstwa synchronizująca przechodzi przez fazę zerową, faza warstwy synchronizowanej jest do niej ustawiana.
    public OscillatorSynchronization(Layer synchronizingLayer,
                                     Layer synchronizedLayer)
    {
        _synchronizingLayer = synchronizingLayer;
        _synchronizedLayer = synchronizedLayer;
    }

    // Uzgodnij skok oscylatora
    public void process()
    {
        // Each time the synchronizing layer reports zero phase, its phase in samples is copied
        // onto the synchronized layer.
        if (_enableSynchronizing && _synchronizingLayer.isZeroPhase()) {
            float zeroPhase = _synchronizingLayer.getPhaseInSamples();
            _synchronizedLayer.setPhaseInSamples(zeroPhase);
        }
    }

    public boolean isEnableSynchronizing()
    {
        return _enableSynchronizing;
    }

    public void setEnableSynchronizing(boolean enableSynchronizing)
    {
        _enableSynchronizing = enableSynchronizing;
        // The synchronizing layer is told whether it is in use, so switching must go through this
        // setter to keep both in step.
        _synchronizingLayer.setUsedForSynchronization(enableSynchronizing);
    }

    // Zmienna wskazująca, czy operacja synchronizacji jest włączona
    private boolean _enableSynchronizing = false;

    // Dane składowe
    private final Layer _synchronizingLayer;
    private final Layer _synchronizedLayer;
}
