/*
 * Groups two holders of boolean status flags, EstadoFiscal and EstadoImpresora, as static nested
 * classes, so callers can create them without an outer instance. Every flag starts false and is
 * read and written only through its own getter and setter. Nothing links one flag to another, so
 * any mix of values can be stored. EventoImpresora keeps one EstadoImpresora, replaces it in
 * setPrinterStatus and hands it back through getPrinterStatus to the listeners it notifies.
 */
package hfl.argentina;


public class Estados_Fiscales_RG3561 
{
	/**
	 * A new instance reports every fiscal flag as false until a setter changes it. The fields are
	 * plain and unsynchronized, so an instance shared across threads needs outside locking.
	 */
	public static class EstadoFiscal 
	{
		private boolean ErrorMemoriaFiscal     = false;
		private boolean ErrorMemoriaTrabajo    = false;
		private boolean ErrorMemoriaAuditoria  = false;
		private boolean ErrorGeneral           = false;
		private boolean ErrorParametro         = false;
		private boolean ErrorEstado            = false;
		private boolean ErrorAritmetico        = false;
		private boolean MemoriaFiscalLlena     = false;
		/**
		 * MemoriaFiscalCasiLlena and MemoriaFiscalLlena are separate fields: setting one neither
		 * sets nor clears the other, so whoever fills the object must keep them consistent.
		 */
		private boolean MemoriaFiscalCasiLlena = false;
		private boolean MemoriaFiscalInicializada = false;
		/**
		 * DocumentoFiscalAbierto and DocumentoAbierto are also stored separately, and no setter
		 * derives one from the other.
		 */
		private boolean DocumentoFiscalAbierto = false;
		private boolean DocumentoAbierto       = false;
		private boolean ErrorEjecucion         = false;
		
    public void setErrorMemoriaFiscal(boolean value)     { ErrorMemoriaFiscal    = value; }
		public boolean getErrorMemoriaFiscal()           { return(ErrorMemoriaFiscal);    }

    public void setErrorMemoriaTrabajo(boolean value)    { ErrorMemoriaTrabajo    = value; }
		public boolean getErrorMemoriaTrabajo()          { return(ErrorMemoriaTrabajo);   }
		
		public void setErrorMemoriaAuditoria(boolean value)  { ErrorMemoriaAuditoria = value; }
		public boolean getErrorMemoriaAuditoria()        { return(ErrorMemoriaAuditoria); }
		
		public void setErrorGeneral(boolean value)           { ErrorGeneral           = value; }
		public boolean getErrorGeneral()                 { return(ErrorGeneral);          }

    public void setErrorParametro(boolean value)         { ErrorParametro         = value; }
		public boolean getErrorParametro()               { return(ErrorParametro);        }
		
		public void setErrorEstado(boolean value)            { ErrorEstado            = value; }
		public boolean getErrorEstado()                  { return(ErrorEstado);           }
		
		public void setErrorAritmetico(boolean value)        { ErrorAritmetico        = value; }
		public boolean getErrorAritmetico()              { return(ErrorAritmetico);       }
		
		public void setMemoriaFiscalLlena(boolean value)     { MemoriaFiscalLlena     = value; }
		public boolean getMemoriaFiscalLlena()           { return(MemoriaFiscalLlena);    }
		
		public void setMemoriaFiscalCasiLlena(boolean value) { MemoriaFiscalCasiLlena = value; }
		public boolean getMemoriaFiscalCasiLlena()       { return(MemoriaFiscalCasiLlena);}
		
		public void setMemoriaFiscalInicializada(boolean value) { MemoriaFiscalInicializada = value; }
		public boolean getMemoriaFiscalInicializada()       { return(MemoriaFiscalInicializada); }
		
		public void setDocumentoFiscalAbierto(boolean value) { DocumentoFiscalAbierto = value; }
		public boolean getDocumentoFiscalAbierto()       { return(DocumentoFiscalAbierto); }
		
		public void setDocumentoAbierto(boolean value)       { DocumentoAbierto       = value; }
		public boolean getDocumentoAbierto()             { return(DocumentoAbierto);      }
		
		public void setErrorEjecucion(boolean value)         { ErrorEjecucion         = value; }
		public boolean getErrorEjecucion()               { return(ErrorEjecucion);        }
	}
	
	
	/**
	 * Printer-side flags, all false on construction, so an EventoImpresora that has never received
	 * a status reports every one of these conditions as false.
	 */
	public static class EstadoImpresora
	{
		private boolean ImpresoraOcupada  = false;
		private boolean ErrorImpresora    = false;
		private boolean ImpresoraOffLine  = false;
		private boolean FaltaPapelJournal = false;
		private boolean FaltaPapelReceipt = false;
		private boolean TapaAbierta 	    = false;
		private boolean CajonAbierto      = false;
		/**
		 * OrLogico is stored like the other fields; this class does not compute it from them, so
		 * whoever fills the object must set it explicitly.
		 */
		private boolean OrLogico          = false;

		public void setImpresoraOcupada(boolean value)  { ImpresoraOcupada = value; }
		public boolean getImpresoraOcupada()        { return(ImpresoraOcupada); }

		public void setErrorImpresora(boolean value)    { ErrorImpresora = value; }
		public boolean getErrorImpresora()          { return(ErrorImpresora); }

		public void setImpresoraOffLine(boolean value)  { ImpresoraOffLine = value; }
		public boolean getImpresoraOffLine()        { return(ImpresoraOffLine); }

		public void setFaltaPapelJournal(boolean value) { FaltaPapelJournal = value; }
		public boolean getFaltaPapelJournal()       { return(FaltaPapelJournal); }

		public void setFaltaPapelReceipt(boolean value) { FaltaPapelReceipt = value; }
		public boolean getFaltaPapelReceipt()       { return(FaltaPapelReceipt); }

		public void setTapaAbierta(boolean value)       { TapaAbierta = value; }
		public boolean getTapaAbierta()             { return(TapaAbierta); }

		public void setCajonAbierto(boolean value)      { CajonAbierto = value; }
		public boolean getCajonAbierto()            { return(CajonAbierto); }

		public void setOrLogico(boolean value)          { OrLogico = value; }
		public boolean getOrLogico()                { return(OrLogico); }
	}
}
