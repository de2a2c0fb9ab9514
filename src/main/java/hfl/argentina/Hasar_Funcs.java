/*
 * Holds two more flag classes as static nested types, EstadoAuxiliar and AtributosDeTexto. Every
 * field is a boolean that starts false and changes only through its own setter. There are no
 * checks or links between fields, so each instance is a plain holder that the caller fills and
 * reads.
 */
package hfl.argentina;

public class Hasar_Funcs 
{
	/**
	 * Names such as ModoEntrenamiento match the text HasarDataContainer.main looks for in
	 * EstadoAuxiliar elements of a reply.
	 */
	public static class EstadoAuxiliar 
	{
		/**
		 * The full and almost-full flags are independent fields, so both can be true at once and
		 * neither setter adjusts the other.
		 */
		private boolean MemoriaAuditoriaLlena     = false;
		private boolean MemoriaAuditoriaCasiLlena = false;
		private boolean DatosClienteAlmacenados   = false;
		private boolean CodigoBarrasAlmacenado    = false;
		private boolean ModoEntrenamiento         = false;
		private boolean UltimoComprobanteFueCancelado = false;

		public void setMemoriaAuditoriaLlena(boolean value)     { MemoriaAuditoriaLlena     = value; }
		public boolean getMemoriaAuditoriaLlena()           { return(MemoriaAuditoriaLlena);     }

		public void setMemoriaAuditoriaCasiLlena(boolean value) { MemoriaAuditoriaCasiLlena = value; }
		public boolean getMemoriaAuditoriaCasiLlena()       { return(MemoriaAuditoriaCasiLlena);   }

		public void setDatosClienteAlmacenados(boolean value)   { DatosClienteAlmacenados   = value; }
		public boolean getDatosClienteAlmacenados()         { return(DatosClienteAlmacenados);     }

		public void setCodigoBarrasAlmacenado(boolean value)    { CodigoBarrasAlmacenado    = value; }
		public boolean getCodigoBarrasAlmacenado()          { return(CodigoBarrasAlmacenado);     }

		public void setModoEntrenamiento(boolean value)         { ModoEntrenamiento         = value; }
		public boolean getModoEntrenamiento()               { return(ModoEntrenamiento);     }

		public void setUltimoComprobanteFueCancelado(boolean value) { UltimoComprobanteFueCancelado = value; }
		public boolean getUltimoComprobanteFueCancelado()       { return(UltimoComprobanteFueCancelado);     }
	}


	/**
	 * A new instance has every attribute off, and setting one attribute leaves the others
	 * unchanged.
	 */
	public static class AtributosDeTexto 
	{
		private boolean BorradoTexto    = false;
		private boolean DobleAncho      = false;
		private boolean Centrado        = false;
		private boolean Negrita         = false;

		public void setBorradoTexto(boolean value) { BorradoTexto    = value; }
		public boolean getBorradoTexto()       { return(BorradoTexto);   }

		public void setDobleAncho(boolean value)   { DobleAncho      = value; }
		public boolean getDobleAncho()         { return(DobleAncho);   }

		public void setCentrado(boolean value)     { Centrado        = value; }
		public boolean getCentrado()           { return(Centrado);   }

		public void setNegrita(boolean value)      { Negrita         = value; }
		public boolean getNegrita()            { return(Negrita);   }
	}
}
